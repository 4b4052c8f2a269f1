/*
 * Unit checks of Payment under Robolectric. They cover which layout item id and title each payment
 * type maps to, whether a channel counts as supported on this device, and that parceling keeps a
 * linked next payment.
 */
package com.lormebex.sdk.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Parcel;

import com.lormebex.sdk.util.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Only type is set, so every lookup below depends on the type alone.
	 */
	private static Payment payment(int type) {
		Payment payment = new Payment();
		payment.type = type;
		return payment;
	}

	@Test
	public void itemIdsAndTitlesFollowTheType() {
		assertEquals(ResourceUtil.getId(app, "item_12call"), payment(Payment.CHANNEL_12CALL).getItemId(app));
		// Rules out both sides being 0, which would let the equality above pass even with the item
		// missing from the resources.
		assertTrue(payment(Payment.CHANNEL_12CALL).getItemId(app) != 0);
		assertEquals(ResourceUtil.getId(app, "item_paypal"), payment(Payment.CHANNEL_PAYPAL).getItemId(app));
		assertEquals("PayPal", payment(Payment.CHANNEL_PAYPAL).getTitle(app));
		// This channel's title comes from the title_coda string resource rather than fixed text.
		assertEquals(ResourceUtil.getString(app, "title_coda"), payment(Payment.CHANNEL_GLOBE).getTitle(app));
		// MOL_WALLET has no list item (0) but still has a fixed title. SUB_CHANNEL_1 has neither,
		// so its title is the empty string.
		assertEquals(0, payment(Payment.MOL_WALLET).getItemId(app));
		assertEquals("MOL Wallet", payment(Payment.MOL_WALLET).getTitle(app));
		assertEquals("", payment(Payment.SUB_CHANNEL_1).getTitle(app));
	}

	@Test
	public void supportFollowsThePlayStoreOrARegisteredTarget() {
		// Robolectric's package manager starts without com.android.vending, so this is false until
		// the test installs that package.
		assertFalse(Payment.isSupported(app, Payment.CHANNEL_GOOGLE_PLAY));
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		assertTrue(Payment.isSupported(app, Payment.CHANNEL_GOOGLE_PLAY));
		// CHANNEL_MOL is reported unsupported, and getTargetClass gives null for it.
		assertFalse(Payment.isSupported(app, Payment.CHANNEL_MOL));
		assertNull(payment(Payment.CHANNEL_MOL).getTargetClass());
	}

	@Test
	public void parcelRoundTripKeepsLinkedPayments() {
		Payment payment = payment(Payment.CHANNEL_MOL);
		payment.label = "MOL";
		payment.code = "m1";
		payment.nextPayment = payment(Payment.MOL_GLOBAL);
		payment.nextPayment.subtitle = "global";
		Parcel parcel = Parcel.obtain();
		payment.writeToParcel(parcel, 0);
		// Rewinds the parcel before reading; otherwise createFromParcel would start at the end of
		// the written data.
		parcel.setDataPosition(0);
		Payment copy = (Payment) Payment.CREATOR.createFromParcel(parcel);
		assertEquals(Payment.CHANNEL_MOL, copy.type);
		assertEquals("MOL", copy.label);
		assertEquals("m1", copy.code);
		assertEquals(Payment.MOL_GLOBAL, copy.nextPayment.type);
		assertEquals("global", copy.nextPayment.subtitle);
		// The copy is the head of the chain, so it has no parent link.
		assertNull(copy.parentPayment);
	}
}
