package com.elrorio.inet.ftp;

/**
 * This class represents an event carrying a message.
 *
 */
public class LogEvent extends BaseEntry {

	/** Local message instance variable. */
	private String message;

	/**
	 * Construct a new LogEvent object.
	 */
	public LogEvent(Object source, String message) {
		super(source);
		this.message = message;
	}

	public void dispatch(EntryVisitor visitor) {
		if(!debugMode) {
			if(visitor == null) {
				return;
			}
		}

		visitor.visitDelete(this);
	}

	/**
	 * Return a String representing the message.
	 *
	 * @return the message string
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Returns a String representing the message.
	 *
	 * @return the string message
	 */
	public String toString() {
		return prefix + this.message;
	}
	private static final String prefix;

	static {
		char[] chars = "".toCharArray();
		int length = chars.length;

		for(int index = 0; length > index; ++index) {
			char c = chars[index];
			byte key = -1;
			switch(index % 5) {
				case 0:
					key = 58;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 90;
					break;
				default:
					key = 87;
			}

			chars[index] = (char)(c ^ key);
		}

		prefix = (new String(chars)).intern();
	}
}
