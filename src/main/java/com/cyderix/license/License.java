package com.cyderix.license;

// SKELETON: replaced by issue 9's License on merge
public class License {

	public static License get() {
		return new License();
	}

	public void validate() throws Exception {
		throw new Exception("SKELETON");
	}
}
