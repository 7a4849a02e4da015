// Stand-in for the payment SDK that ChargeActivity pays through: no money moves here. pay() answers
// at once, unpaid (UNPAID) unless a test has called setPaid(true), then PAID with the amount.
package pay;

import android.app.Activity;

public class Billing {
	public static final int PAID = 1, UNPAID = 0;

	public interface Callback {
		/** result: PAID or UNPAID; resultstring: the raw answer text */
		void onResult(int result, String resultstring);
	}

	private static boolean paid;

	/** Tests only: answer paid (true) or unpaid (false) from now on. */
	public static void setPaid(boolean p) {
		paid = p;
	}

	public static void pay(Activity activity, long amount, Callback callback) {
		callback.onResult(paid ? PAID : UNPAID, (paid ? "paid " : "unpaid ") + amount);
	}
}
