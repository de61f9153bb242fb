package com.quatania.guguxinge.update;

/**
 * 更新错误
 * <p>
 * 2001: the version data could not be parsed; 2004: the version request failed (network);
 * 3001: the package could not be downloaded.
 */
public class UpdateError extends Throwable {

	public static final int CHECK_PARSE = 2001;
	public static final int CHECK_NETWORK_IO = 2004;
	public static final int DOWNLOAD_FAILED = 3001;

	public final int code;

	public UpdateError(int code) {
		super(getMessage(code));
		this.code = code;
	}

	private static String getMessage(int code) {
		switch (code) {
			case CHECK_PARSE:
				return "更新信息解析失败";
			case CHECK_NETWORK_IO:
				return "检查更新失败，网络异常";
			case DOWNLOAD_FAILED:
				return "下载更新失败";
			default:
				return "更新失败[" + code + "]";
		}
	}
}
