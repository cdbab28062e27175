/*
 * Holds one public, mutable static flag named enabled, which starts as true.
 */
package permission;

public class DebugFlags {
    public static boolean enabled = true;
}
