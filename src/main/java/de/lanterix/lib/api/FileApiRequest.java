package de.lanterix.lib.api;

/**
 * A GET request whose answer ApiHandler saves into a file through FileService.
 */
public class FileApiRequest extends ApiRequest {

	private String targetFilename;

	public FileApiRequest(String url, String targetFilename) {
		super(url);
		this.targetFilename = targetFilename;
	}

	public String getTargetFilename() {
		return targetFilename;
	}
}
