/*
 * Makes a deep copy of a list by serializing it to memory and reading it back.
 */
package com.yz.tv.appstore.status2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public final class ListCloner {

	/**
	 * Every element, and everything it refers to, must be Serializable. If not, writeObject throws
	 * NotSerializableException, which is an IOException. The copy shares no objects with the
	 * input.
	 */
	public static List deepCopy(List inputList) throws IOException,
			ClassNotFoundException {
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		(new ObjectOutputStream(byteOut)).writeObject(inputList);
		ByteArrayInputStream byteIn = new ByteArrayInputStream(
				byteOut.toByteArray());
		return (List) (new ObjectInputStream(byteIn)).readObject();
	}

}
