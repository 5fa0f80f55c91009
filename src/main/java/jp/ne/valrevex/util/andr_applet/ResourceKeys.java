/*
 * String resource ids of the framework's own texts: the reset button label and the titles and
 * messages HttpRequester shows for the server's result codes.
 */
package jp.ne.valrevex.util.andr_applet;

import com.monster.lzlzs.meta.R;

/**
 * Each field copies one id from the imported R.string class when this class is initialized, so
 * callers can pass the constant to ResourceStrings.getStringById without looking up a name; a
 * string missing from the resources makes the R reference fail at build time, not at run time.
 */
public final class ResourceKeys {
	public static final int RESET_BUTTON = R.string.RESET_BUTTON;
	/**
	 * Message ids come first, one for each code suffix: 0, Minus1 to Minus10, Minus50 to Minus55,
	 * Minus80 to Minus83, Minus98 and Minus99, which makes 23 in all. titleCode0 sits among them
	 * but belongs with the titles.
	 */
	public static final int msgCode0 = R.string.msgCode0;
	public static final int titleCode0 = R.string.titleCode0;
	public static final int msgCodeMinus1 = R.string.msgCodeMinus1;
	public static final int msgCodeMinus2 = R.string.msgCodeMinus2;
	public static final int msgCodeMinus3 = R.string.msgCodeMinus3;
	public static final int msgCodeMinus4 = R.string.msgCodeMinus4;
	public static final int msgCodeMinus5 = R.string.msgCodeMinus5;
	public static final int msgCodeMinus6 = R.string.msgCodeMinus6;
	public static final int msgCodeMinus7 = R.string.msgCodeMinus7;
	public static final int msgCodeMinus8 = R.string.msgCodeMinus8;
	public static final int msgCodeMinus9 = R.string.msgCodeMinus9;
	public static final int msgCodeMinus10 = R.string.msgCodeMinus10;
	/**
	 * The suffixes jump here from Minus10 to Minus50, and later to Minus80 and Minus98, so a code
	 * between those ranges has no constant of its own.
	 */
	public static final int msgCodeMinus50 = R.string.msgCodeMinus50;
	public static final int msgCodeMinus51 = R.string.msgCodeMinus51;
	public static final int msgCodeMinus52 = R.string.msgCodeMinus52;
	public static final int msgCodeMinus53 = R.string.msgCodeMinus53;
	public static final int msgCodeMinus54 = R.string.msgCodeMinus54;
	public static final int msgCodeMinus55 = R.string.msgCodeMinus55;
	public static final int msgCodeMinus80 = R.string.msgCodeMinus80;
	public static final int msgCodeMinus81 = R.string.msgCodeMinus81;
	public static final int msgCodeMinus82 = R.string.msgCodeMinus82;
	public static final int msgCodeMinus83 = R.string.msgCodeMinus83;
	public static final int msgCodeMinus98 = R.string.msgCodeMinus98;
	public static final int msgCodeMinus99 = R.string.msgCodeMinus99;
	/**
	 * The titles use exactly the same suffixes as the messages, so every message id has a title id
	 * with the same suffix.
	 */
	public static final int titleCodeMinus1 = R.string.titleCodeMinus1;
	public static final int titleCodeMinus2 = R.string.titleCodeMinus2;
	public static final int titleCodeMinus3 = R.string.titleCodeMinus3;
	public static final int titleCodeMinus4 = R.string.titleCodeMinus4;
	public static final int titleCodeMinus5 = R.string.titleCodeMinus5;
	public static final int titleCodeMinus6 = R.string.titleCodeMinus6;
	public static final int titleCodeMinus7 = R.string.titleCodeMinus7;
	public static final int titleCodeMinus8 = R.string.titleCodeMinus8;
	public static final int titleCodeMinus9 = R.string.titleCodeMinus9;
	public static final int titleCodeMinus10 = R.string.titleCodeMinus10;
	public static final int titleCodeMinus50 = R.string.titleCodeMinus50;
	public static final int titleCodeMinus51 = R.string.titleCodeMinus51;
	public static final int titleCodeMinus52 = R.string.titleCodeMinus52;
	public static final int titleCodeMinus53 = R.string.titleCodeMinus53;
	public static final int titleCodeMinus54 = R.string.titleCodeMinus54;
	public static final int titleCodeMinus55 = R.string.titleCodeMinus55;
	public static final int titleCodeMinus80 = R.string.titleCodeMinus80;
	public static final int titleCodeMinus81 = R.string.titleCodeMinus81;
	public static final int titleCodeMinus82 = R.string.titleCodeMinus82;
	public static final int titleCodeMinus83 = R.string.titleCodeMinus83;
	public static final int titleCodeMinus98 = R.string.titleCodeMinus98;
	/**
	 * This is the last of the 23 titles. Adding a code needs both a msgCode field and a titleCode
	 * field, plus the matching strings in the resources.
	 */
	public static final int titleCodeMinus99 = R.string.titleCodeMinus99;
}
