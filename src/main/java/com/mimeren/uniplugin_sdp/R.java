package com.mimeren.uniplugin_sdp;

public final class R {
	private R() {
	}
}
