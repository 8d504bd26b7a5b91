package com.yz.tv.appstore.assets;

import com.b.a.b.a.e;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

public final class DisplayOptions {

	public static d_2 defaultOptions ;
	
	static{
		// Shared base for every options object this class returns.
		defaultOptions = new e_2().a(true).a().a(e.EXACTLY).b();
	}
	/**
	 * Reads defaultOptions at call time, so reassigning it changes later results.
	 */
	public static d_2 optionsWithStub(int stubId) {
		return new e_2().a(defaultOptions).a(stubId).b();
	}

	public static d_2 optionsWithStubs(int emptyUriId, int loadFailureId) {
		return new e_2().a(defaultOptions).a(emptyUriId).b(loadFailureId).b();
	}

}
