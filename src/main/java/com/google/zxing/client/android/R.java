package com.google.zxing.client.android;

/** The zxing client's ids, kept in res/values/zxing_ids.xml. */
public final class R {

	public static final class id {
		public static final int decode = com.brisato.creator.R.id.decode;
		public static final int decode_failed = com.brisato.creator.R.id.decode_failed;
		public static final int decode_succeeded = com.brisato.creator.R.id.decode_succeeded;
		public static final int quit = com.brisato.creator.R.id.quit;
		public static final int restart_preview = com.brisato.creator.R.id.restart_preview;
	}
}
