/*
 * Carries a count, a message, a sender string and a long time value. Equality and hashing look
 * only at count. Two commands with the same count are therefore equal even when msg, from or time
 * differ, and this matters whenever these objects sit in sets or act as map keys.
 */
package com.brisato.creator.data;

public class CommandData {

    public int count;
    public String msg;
    public String from;
    public long time;

    public int getCount() {
        return count;
    }

    public String getFrom() {
        return from;
    }

    public String getMsg() {
        return msg;
    }

    public long getTime() {
        return time;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // The time field is not part of the printed form.
        return "CommandData{" +
                "count=" + count +
                ", from='" + from + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }

    @Override
    public int hashCode() {
        // The result is 31 * 1 + count, so a count of 4 gives 35. This matches equals, which
        // compares count alone.
        final int prime = 31;
        int result = 1;
        result = prime * result + count;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a CommandData even
        // with the same count.
        if (CommandData.class != obj.getClass()) {
            return false;
        }
        CommandData other = (CommandData) obj;
        if (count != other.count) {
            return false;
        }
        return true;
    }


}
