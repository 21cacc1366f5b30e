package com.elvilix.integration;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The connection to the Knowledge Base Server at the KB address. Each call is an HTTP POST of the
 * serialized call (method name, user, arguments); the answer is the serialized result, or the
 * ServerInterfaceException that the server raised.
 */
public class OMServerInterface {
	private String kbAddress;

	OMServerInterface(String sKBAddress) {
		kbAddress = sKBAddress;
	}

	Object call(String sMethod, String sUser, Object[] oArgs) throws ServerInterfaceException {
		Object oAnswer = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(kbAddress).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(con.getOutputStream());
			oos.writeObject(new Object[] {sMethod, sUser, oArgs});
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(con.getInputStream());
			oAnswer = ois.readObject();
			ois.close();
		} catch (IOException | ClassNotFoundException e) {
			throw new ServerInterfaceException("Unable to reach the Knowledge Base Server at " +
				kbAddress + ": " + e);
		} // try
		if (oAnswer instanceof ServerInterfaceException) {
			throw (ServerInterfaceException) oAnswer;
		} // if
		return oAnswer;
	} // call()
} // class OMServerInterface
