/*
 * Callbacks for reporting that scrolling has turned upward or downward.
 */
package io.cyrerex.view;

public interface OnDetectScrollListener {

	void onUpScrolling();

	void onDownScrolling();

}
