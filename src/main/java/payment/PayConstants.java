/*
 * Holds a single mutable static string, payCode, which starts as "pay".
 */
package payment;

public class PayConstants {
    public static String payCode = "pay";
}
