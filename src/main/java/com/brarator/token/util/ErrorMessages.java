/*
 * Turns a server or app error code into localized message text. The constructor rebuilds a static
 * code-to-text table from the given Context's string resources, then looks up its own code once
 * and keeps the result. getMessage and getDescription therefore only read instance fields. Codes
 * fall into four groups: prefixed with A, prefixed with M, prefixed with TOK, and four-digit
 * numeric. A code outside the table leaves message null.
 */
package com.brarator.token.util;

import android.content.Context;

import com.brarator.token.R;

import java.util.HashMap;

public class ErrorMessages {
	/**
	 * Text looked up at construction time. It is null when the code has no table entry and is not
	 * updated afterwards.
	 */
	private String message;
	/**
	 * The code exactly as passed in, kept for the suffix that getDescription appends.
	 */
	private String code;

	/**
	 * Shared by all instances and replaced wholesale on every construction, so its contents
	 * reflect the Context most recently passed to the constructor. Instances built earlier keep
	 * the message they already read.
	 */
	private static HashMap<String, String> messageTable;

	public ErrorMessages(Context context, String code) {
		this.code = code;
		// The table has to be filled before the lookup below, which reads the map just built.
		populateMessages(context);
		// HashMap.get matches the exact string, so "m004" or " M004" misses and gives null.
		this.message = messageTable.get(code);
	}

	/**
	 * Creates a new map instead of clearing the old one and resolves each text through
	 * context.getString, so the text follows that Context's locale and resources.
	 */
	private static void populateMessages(Context context) {
		messageTable = new HashMap<String, String>();

		// For A codes, the key and resource name share a suffix; for example, "A003" maps to
		// alert_message_a003.
		messageTable.put("A001", context.getString(R.string.alert_message_a001));
		messageTable.put("A002", context.getString(R.string.alert_message_a002));
		messageTable.put("A003", context.getString(R.string.alert_message_a003));
		messageTable.put("A004", context.getString(R.string.alert_message_a004));
		messageTable.put("A005", context.getString(R.string.alert_message_a005));

		// The M numbering has gaps: M014 to M018, M043 to M046, M048 to M050 and M052 have no
		// entry and look up as null. ChangePinCallback handles M004 and M005 before building this
		// class, so their entries are not read on that path.
		messageTable.put("M001", context.getString(R.string.alert_message_m001));
		messageTable.put("M002", context.getString(R.string.alert_message_m002));
		messageTable.put("M003", context.getString(R.string.alert_message_m003));
		messageTable.put("M004", context.getString(R.string.alert_message_m004));
		messageTable.put("M005", context.getString(R.string.alert_message_m005));
		messageTable.put("M006", context.getString(R.string.alert_message_m006));
		messageTable.put("M007", context.getString(R.string.alert_message_m007));
		messageTable.put("M008", context.getString(R.string.alert_message_m008));
		messageTable.put("M009", context.getString(R.string.alert_message_m009));
		messageTable.put("M010", context.getString(R.string.alert_message_m010));
		messageTable.put("M011", context.getString(R.string.alert_message_m011));
		messageTable.put("M012", context.getString(R.string.alert_message_m012));
		messageTable.put("M013", context.getString(R.string.alert_message_m013));
		messageTable.put("M019", context.getString(R.string.alert_message_m019));
		messageTable.put("M020", context.getString(R.string.alert_message_m020));
		messageTable.put("M021", context.getString(R.string.alert_message_m021));
		messageTable.put("M022", context.getString(R.string.alert_message_m022));
		messageTable.put("M023", context.getString(R.string.alert_message_m023));
		messageTable.put("M024", context.getString(R.string.alert_message_m024));
		messageTable.put("M025", context.getString(R.string.alert_message_m025));
		messageTable.put("M026", context.getString(R.string.alert_message_m026));
		messageTable.put("M027", context.getString(R.string.alert_message_m027));
		messageTable.put("M028", context.getString(R.string.alert_message_m028));
		messageTable.put("M029", context.getString(R.string.alert_message_m029));
		messageTable.put("M030", context.getString(R.string.alert_message_m030));
		messageTable.put("M031", context.getString(R.string.alert_message_m031));
		messageTable.put("M032", context.getString(R.string.alert_message_m032));
		messageTable.put("M033", context.getString(R.string.alert_message_m033));
		messageTable.put("M034", context.getString(R.string.alert_message_m034));
		messageTable.put("M035", context.getString(R.string.alert_message_m035));
		messageTable.put("M036", context.getString(R.string.alert_message_m036));
		messageTable.put("M037", context.getString(R.string.alert_message_m037));
		messageTable.put("M038", context.getString(R.string.alert_message_m038));
		messageTable.put("M039", context.getString(R.string.alert_message_m039));
		messageTable.put("M040", context.getString(R.string.alert_message_m040));
		messageTable.put("M041", context.getString(R.string.alert_message_m041));
		messageTable.put("M042", context.getString(R.string.alert_message_m042));
		messageTable.put("M047", context.getString(R.string.alert_message_m047));
		messageTable.put("M051", context.getString(R.string.alert_message_m051));
		messageTable.put("M053", context.getString(R.string.alert_message_m053));
		messageTable.put("M054", context.getString(R.string.alert_message_m054));
		messageTable.put("M055", context.getString(R.string.alert_message_m055));



		// TOK codes use resources with the alter_ws_message_ prefix. The table covers TOK00 to
		// TOK18 and TOK99, so TOK19 to TOK98 give null.
		messageTable.put("TOK00", context.getString(R.string.alter_ws_message_TOK00));
		messageTable.put("TOK01", context.getString(R.string.alter_ws_message_TOK01));
		messageTable.put("TOK02", context.getString(R.string.alter_ws_message_TOK02));
		messageTable.put("TOK03", context.getString(R.string.alter_ws_message_TOK03));
		messageTable.put("TOK04", context.getString(R.string.alter_ws_message_TOK04));
		messageTable.put("TOK05", context.getString(R.string.alter_ws_message_TOK05));
		messageTable.put("TOK06", context.getString(R.string.alter_ws_message_TOK06));
		messageTable.put("TOK07", context.getString(R.string.alter_ws_message_TOK07));
		messageTable.put("TOK08", context.getString(R.string.alter_ws_message_TOK08));
		messageTable.put("TOK09", context.getString(R.string.alter_ws_message_TOK09));
		messageTable.put("TOK10", context.getString(R.string.alter_ws_message_TOK10));
		messageTable.put("TOK11", context.getString(R.string.alter_ws_message_TOK11));
		messageTable.put("TOK12", context.getString(R.string.alter_ws_message_TOK12));
		messageTable.put("TOK13", context.getString(R.string.alter_ws_message_TOK13));
		messageTable.put("TOK14", context.getString(R.string.alter_ws_message_TOK14));
		messageTable.put("TOK15", context.getString(R.string.alter_ws_message_TOK15));
		messageTable.put("TOK16", context.getString(R.string.alter_ws_message_TOK16));
		messageTable.put("TOK17", context.getString(R.string.alter_ws_message_TOK17));
		messageTable.put("TOK18", context.getString(R.string.alter_ws_message_TOK18));
		messageTable.put("TOK99", context.getString(R.string.alter_ws_message_TOK99));


		// Keys are bare four-digit strings, while resource names add an S; for example, "0204"
		// maps to alter_ws_message_S0204. A lookup with "S0204" therefore misses.
		messageTable.put("0000", context.getString(R.string.alter_ws_message_S0000));
		messageTable.put("0001", context.getString(R.string.alter_ws_message_S0001));
		messageTable.put("0002", context.getString(R.string.alter_ws_message_S0002));
		messageTable.put("0006", context.getString(R.string.alter_ws_message_S0006));
		messageTable.put("0007", context.getString(R.string.alter_ws_message_S0007));
		messageTable.put("0008", context.getString(R.string.alter_ws_message_S0008));
		messageTable.put("0010", context.getString(R.string.alter_ws_message_S0010));
		messageTable.put("0011", context.getString(R.string.alter_ws_message_S0011));
		messageTable.put("0012", context.getString(R.string.alter_ws_message_S0012));
		messageTable.put("0020", context.getString(R.string.alter_ws_message_S0020));
		messageTable.put("0021", context.getString(R.string.alter_ws_message_S0021));
		messageTable.put("0202", context.getString(R.string.alter_ws_message_S0202));
		messageTable.put("0203", context.getString(R.string.alter_ws_message_S0203));
		// ChangePinCallback passes this entry's description to showConfirm after deleting the
		// server record and clearing the device key.
		messageTable.put("0204", context.getString(R.string.alter_ws_message_S0204));
		messageTable.put("0205", context.getString(R.string.alter_ws_message_S0205));
		messageTable.put("0206", context.getString(R.string.alter_ws_message_S0206));
		messageTable.put("0303", context.getString(R.string.alter_ws_message_S0303));
		messageTable.put("0305", context.getString(R.string.alter_ws_message_S0305));
		messageTable.put("0401", context.getString(R.string.alter_ws_message_S0401));
		messageTable.put("0402", context.getString(R.string.alter_ws_message_S0402));
		messageTable.put("0403", context.getString(R.string.alter_ws_message_S0403));
		messageTable.put("0404", context.getString(R.string.alter_ws_message_S0404));
		messageTable.put("0405", context.getString(R.string.alter_ws_message_S0405));
		messageTable.put("0406", context.getString(R.string.alter_ws_message_S0406));
		messageTable.put("0407", context.getString(R.string.alter_ws_message_S0407));
		messageTable.put("0408", context.getString(R.string.alter_ws_message_S0408));
		messageTable.put("0409", context.getString(R.string.alter_ws_message_S0409));
		// 9998 and 9999 also appear here, although ChangePinCallback sends them to
		// ServerErrorHandler, which reads the same S9998 and S9999 resources directly.
		messageTable.put("9998", context.getString(R.string.alter_ws_message_S9998));
		messageTable.put("9999", context.getString(R.string.alter_ws_message_S9999));
	}

	/**
	 * Example: code "A001" gives the a001 text followed by " (A001)". A code not in the table
	 * gives "null (X123)", because string concatenation prints null.
	 */
	public String getDescription() {
		return message + " (" + code + ")";
	}

	/**
	 * Returns the bare text without the code suffix. It can be null for an unknown code, so
	 * callers that use it directly must handle null.
	 */
	public String getMessage() {
		return message;
	}
}
