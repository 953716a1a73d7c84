/*
 * Picks a port at random from a fixed-size block.
 */
package ralvaren.udp.core.data;

import java.util.Random;

public class Port {
    private static final Random RANDOM = new Random();

    /**
     * One of the count ports starting at base, picked at random.
     */
    public static int randomPort(int base, int count) {
        // The range is base to base+count-1, and count must be positive or nextInt throws; for
        // example, randomPort(3551, 5) gives 3551 to 3555.
        return base + RANDOM.nextInt(count);
    }
}
