/*
 * Plain holder for a code, a channel and an auth_device list.
 */
package com.brisato.creator.data;

import java.util.List;

public class SecretData {
    public String code;
    public String channel;
    public List<String> auth_device;
}
