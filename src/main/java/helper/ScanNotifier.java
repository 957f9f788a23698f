/*
 * Callback pair for a scan result: a card number with its operator name, or a failure.
 */
package helper;

public interface ScanNotifier
{
    void scanFailed();
    void scanSuccess(String cardNumber, String operator);
}
