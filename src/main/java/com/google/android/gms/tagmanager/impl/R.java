package com.google.android.gms.tagmanager.impl;

public final class R {
    private R() {}
    
    public static final class string {
    	public static final int tagmanager_preview_dialog_button = 2131757378;
    	public static final int tagmanager_preview_dialog_message = 2131757379;
    	public static final int tagmanager_preview_dialog_title = 2131757380;
    	private string() {}

    }
}
