/*
 * Empty final class with no members, holding no state or behaviour.
 */
package com.melverel.box.androidclient.vip.model;

public final class VipModelUtils {
}
