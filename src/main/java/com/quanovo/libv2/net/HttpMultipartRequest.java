/*
 * Sends a single multipart/form-data POST carrying text fields and one file, and returns the
 * response body as a string. The body is the field parts, one file part whose content type comes
 * from the file extension, then the closing boundary line. Any failure during the request is
 * logged and turns into a null result.
 */
package com.quanovo.libv2.net;

import com.quanovo.libv2.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpMultipartRequest {
	private static final String TAG = "HttpMultipartRequest";
	private static final String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
	private final String url;
	private final List<NameValuePair> postData;
	private final HashMap<String, String> headers;
	private final String imageName;
	private final String imagePath;
	
	public HttpMultipartRequest(String url,
								List<NameValuePair> postData,
								String imageName,
								String imagePath) {
		super();
		
		this.url = url;
		this.postData = postData;
		this.imageName = imageName;
		this.imagePath = imagePath;
		headers = null;
		Log.d(TAG, "HttpMultipartRequest"
				+" url: "+url
				+", imageName: "+imageName
				+", imagePath: "+imagePath);
		for(NameValuePair np:postData) {
			Log.d(TAG, "HttpMultipartRequest"
					+" postData NameValuePair"
					+" name: "+np.getName()
					+", value: "+np.getValue());
		}
		Log.d(TAG, "HttpMultipartRequest"
				+" headers: null");
	}
	
	/**
	 * Unlike the other constructor, this one logs every entry of headers.
	 */
	public HttpMultipartRequest(String url,
								List<NameValuePair> postData,
								HashMap<String, String> headers,
								String imageName,
								String imagePath) {
		super();
		
		this.url = url;
		this.postData = postData;
		this.imageName = imageName;
		this.imagePath = imagePath;
		this.headers = headers;
		Log.d(TAG, "HttpMultipartRequest"
				+" url: "+url
				+", imageName: "+imageName
				+", imagePath: "+imagePath);
		for(NameValuePair np:postData) {
			Log.d(TAG, "HttpMultipartRequest"
					+" postData NameValuePair"
					+" name: "+np.getName()
					+", value: "+np.getValue());
		}
		for(String key:headers.keySet()) {
			Log.d(TAG, "HttpMultipartRequest"
					+" headers key: "+key
					+", value: "+headers.get(key));
		}
	}

	/**
	 * Returns the response body, or null when anything in the exchange throws; on failure the
	 * server's error stream, if any, is logged first.
	 */
	public String send() {
		String message = null;
		HttpURLConnection connection = null;
		try {
			URL urlObj = new URL(url);
			connection = (HttpURLConnection)urlObj.openConnection();
			connection.setRequestProperty(HTTP.CONTENT_TYPE,
					"multipart/form-data; boundary=" + BOUNDARY );
			// Caller headers are set after the multipart type, so a Content-Type entry here
			// replaces it.
			if(null != headers) {
				for(String key:headers.keySet()) {
					connection.setRequestProperty(key, headers.get(key)); 
				}
			}
			// Request properties can only be read before connecting, so this logging must stay
			// above connect.
			Map<String, List<String>> rpMap = connection.getRequestProperties();
			for(String key:rpMap.keySet()) {
				List<String> valueList = rpMap.get(key);
				for(String value:valueList) {
					Log.d(TAG, "[checking]"
							+" request header key: "+key
							+", value: "+value);
				}
			}
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();
			File image = new File(imagePath);
			StringBuffer bufMsg = new StringBuffer();
			bufMsg.append(createBoundaryMessage(image.getName()));
			OutputStream outputStream = connection.getOutputStream(); 
			outputStream.write(bufMsg.toString().getBytes());
			outputStream.write(getImageBytes(image));
			// Closing delimiter: CRLF, two dashes, the boundary and two more dashes, ending the
			// last part.
			outputStream.write(("\r\n--" + "----------V2ymHFg03ehbqgZCaKO6jy" + "--\r\n").getBytes());
			outputStream.close();
			// Reading response headers completes the upload and waits for the server's reply.
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			if(null != headerFields) {
				for(String key:headerFields.keySet()) {
					List<String> valueList = headerFields.get(key); 
					for(String value:valueList) {
						Log.d(TAG, "[checking]"
								+" response header key: "+key
								+", value: "+value);
					}
				}
			} else {
				Log.d(TAG, "[checking]"
						+" response header: null");
			}
			// For an error status getInputStream throws, which sends control to the catch block.
			message = convertToString(connection.getInputStream());
		} catch (Exception ex) {
			Log.e(TAG+":Exception: ", ex.getMessage(), ex);
			if(null != connection) {
				Log.d(TAG, "error stream: "+convertToString(connection.getErrorStream()));
			}
		} finally {
			if(null != connection) connection.disconnect();
		}
		return message;
	}
	
	/**
	 * Each field part is written with the next part's opening boundary after it, so the file part
	 * follows directly. The content type is "image/" plus the text after the last dot:
	 * "cat.photo.jpeg" gives "image/jpeg". The result ends with a blank line, after which send
	 * writes the raw bytes.
	 */
	private String createBoundaryMessage(String filename) {
		StringBuffer buf = new StringBuffer();
		buf.append("--" + BOUNDARY + "\r\n");
		for(NameValuePair np:postData) {
			buf.append("Content-Disposition: form-data; name=\"").append(np.getName()).append("\"\r\n\r\n").append(np.getValue()).append("\r\n--" + BOUNDARY + "\r\n");
		}
		String []tok = filename.split("\\.");
		String content_type = "image/"+tok[tok.length-1];
		buf.append("Content-Disposition: form-data; name=\"").append(imageName).append("\"; filename=\"").append(filename).append("\"\r\n").append(HTTP.CONTENT_TYPE).append(": ").append(content_type);
		buf.append("\r\n\r\n");
		return buf.toString();
	}

	/**
	 * Reads the whole file into memory ten bytes at a time. Read errors become
	 * IllegalStateException, which the catch in send turns into a null result.
	 */
	private byte[] getImageBytes(File image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream in = null;
		try {
			in = new FileInputStream(image);
			byte[] bt = new byte[10];
			int len;
			while((len = in.read(bt)) > 0) {
				baos.write(bt, 0, len);
			}
		} catch (FileNotFoundException ex) {
			Log.d(TAG+":", ex.getMessage());
			throw new IllegalStateException(ex);
		} catch (IOException ex) {
			Log.d(TAG+":", ex.getMessage());
			throw new IllegalStateException(ex);
		} finally {
			try {
				baos.close();
			} catch (IOException ex) {
			}
			if(null != in) {
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		}
		// On a missing or unreadable file this throws, so the upload fails instead of proceeding.
		return baos.toByteArray();
	}

	/**
	 * Reads the stream as UTF-8 line by line and joins the lines with "\n", so CRLF becomes LF and
	 * the result always ends with a newline. A null stream or a read error gives null, and the
	 * stream is closed either way.
	 */
	private String convertToString(InputStream stream) {
		if(null == stream) return null;
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(stream,"UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			while((line=br.readLine())!=null){
				sb.append(line);
				sb.append("\n");
			}
			return sb.toString();
		} catch(UnsupportedEncodingException ex) {
			Log.e(TAG+":", ex.getMessage(), ex);
		} catch(IOException ex) {
			Log.e(TAG+":", ex.toString(), ex);
		} finally {
			try {
				stream.close();
				if(null!=br)br.close();
			} catch (IOException ex) {
			}
		}
		return null;
	}
}
