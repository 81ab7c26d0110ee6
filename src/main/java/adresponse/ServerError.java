/*
 * VolleyError that keeps the server's response head and uses its message as the error text.
 */
package adresponse;

import com.android.volley.VolleyError;

import model.ResponseHead;

@SuppressWarnings("serial")
public final class ServerError extends VolleyError {
	private ResponseHead head;

	public ServerError(ResponseHead head) {
		super(head.getMessage());
		this.head = head;
	}

	public final ResponseHead getHead() {
		return head;
	}
}
