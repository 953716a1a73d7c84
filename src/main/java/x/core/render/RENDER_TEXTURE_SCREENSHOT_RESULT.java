package x.core.render;

/**
 * State of a screenshot request: WAITTING lasts until SUCCESS or FAILED.
 */
public enum RENDER_TEXTURE_SCREENSHOT_RESULT {
	UN_REQ, // 未请求
	SUCCESS, // 成功
	FAILED, // 失败
	WAITTING; // 请求后，等待结果返回
}
