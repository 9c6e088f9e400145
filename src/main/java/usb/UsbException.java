/*
 * Checked exception that pairs its message with an ErrorType category; the constructor sets both,
 * and the field otherwise starts as USB_ERROR_NONE.
 */
package usb;

public class UsbException extends Exception{

	public ErrorType errorType = ErrorType.USB_ERROR_NONE;

	public enum ErrorType {
		USB_ERROR_NONE,
		USB_ERROR_TYPE_NOT_SUPPORTE,
		USB_ERROR_OPERATION_NOT_SUPPORT,
		USB_ERROR_IO_ERROR,
		USB_ERROR_OPERATION_FAILED,
		USB_ERROR_ADDRESS_OVERFLOW,
	};

	public UsbException(String message, ErrorType errorType) {
		super(message);
		this.errorType = errorType;
	}
}
