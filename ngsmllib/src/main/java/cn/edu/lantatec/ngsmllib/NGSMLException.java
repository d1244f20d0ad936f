package cn.edu.lantatec.ngsmllib;

/**
 * NGSML Exception
 * xpath: the key to reference the position of the error.
 */
public class NGSMLException extends Exception {
	
	/**
	 * Kinds of validation failure, reported with the path where it occurred.
	 */
	public enum Error {
		Default, InvalidElement,
		InvalidAttribute,
		InvalidType,
		WrongSequence,
		InvalidCount
	}
	
	private String xpath = "";
	private Error error = Error.Default;

	/**
	 * xpath stays "" and error stays Default unless another constructor sets them.
	 */
	public NGSMLException(String msg) {
		super(msg);
	}

	public NGSMLException(String xpath, String msg) {
		super(msg);
		this.xpath = xpath;
	}
	
	public NGSMLException(String xpath, String msg, Error error) {
		super(msg);
		this.xpath = xpath;
		this.error = error;
	}
	
	
	/**
	 * Reference key to Model Object
	 * @return the xpath of the error
	 */
	public String getXpath() {
		return xpath;
	}
	
	public Error getError() {
		return error;
	}
	
}
