/*
 * Formats messages by substituting arguments for % markers and routes them to a subclass-defined
 * display, keyed by the message type constants.
 */
package com.galdatra.pub;

public abstract class Message{

    public static final int ERROR_MESSAGE = 0;
    public static final int WARNIGN_MESSAGE = 2;
    public static final int INFORMATION_MESSAGE = 1;
    public static final int INFORMATION_NOBLOCK = 5;
    public static final int TEST_MESSAGE = 4;
 

    // replaces each '%' with the next argument; "\%" yields a literal '%'
    public static String format(String pattern, Object[] args){
        if (args == null || args.length == 0) {
			return pattern;
		}
        StringBuffer buf = new StringBuffer();

        int from = 0;
        int index = pattern.indexOf('%');
        if (index < 0)
            return pattern;

        // Stops when arguments run out or no % remains; an escaped \% consumes no argument.
        // Example: "50\% of %" with {x} gives "50% of x". A null argument is written as "null".
        for (int count = 0; index >= from && count < args.length; ) {
            if (index > 0 && pattern.charAt(index - 1) == '\\') {
                buf.append(pattern.substring(from, index - 1) + "%");
            }
            else {
                String s = null;
                if (args[count] != null) {
                    s = args[count].toString();
                }
                buf.append(pattern.substring(from, index) + s);
                count++;
            }
            from = index + 1;
            // When % was the last character, index is not updated and stays below from, which ends
            // the loop; a trailing remainder is appended here once, so the check after the loop
            // does not repeat it.
            if (from < pattern.length()) {
                index = pattern.indexOf('%', from);
                if (index < 0) {
                    buf.append(pattern.substring(from));
                }
            }
        }
        // Arguments ran out before the '%'s did: the rest stays as written.
        if (index >= from) {
            buf.append(pattern.substring(from));
        }
        return buf.toString(); 
    }

    public abstract void showMessage(int messageType,String mess);
    
    public void showMessage(int messageType,String formatStr, Object[] args){
        this.showMessage(messageType, Message.format(formatStr, args));
    }

}
