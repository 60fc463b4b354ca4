package jp.co.talrilia.lib.square;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

import com.squareup.square.Environment;
import com.squareup.square.exceptions.ApiException;

/**
 * The card payment through the real Square SDK, pointed (Environment.CUSTOM, square.customUrl) at the stand-in that
 * declines every payment: the nonce from the request body, the amount, and the declined answer.
 */
class SquareUtilTest {

	@Test
	void paymentIsDeclinedByTheStandIn() throws Exception {
		try (SquarePaymentsStandIn standIn = new SquarePaymentsStandIn(0)) {
			System.setProperty("square.customUrl", standIn.getUrl());
			String nonce = SquareUtil.getNonce(new BufferedReader(new StringReader("{\"nonce\":\"cnon:card-nonce-ok\"}")));
			String accessToken = SquareUtil.getCredentials().accessToken;

			ApiException ex = assertThrows(ApiException.class,
					() -> SquareUtil.createPaymentResponse(accessToken, Environment.CUSTOM, nonce, 500, SquareUtil.Currency.JPY));

			assertEquals(402, ex.getResponseCode());
			assertEquals("GENERIC_DECLINE", ex.getErrors().get(0).getCode());
			assertTrue(standIn.lastRequestBody.contains("\"source_id\":\"cnon:card-nonce-ok\""), standIn.lastRequestBody);
			assertTrue(standIn.lastRequestBody.contains("\"amount\":500") && standIn.lastRequestBody.contains("\"currency\":\"JPY\""),
					standIn.lastRequestBody);
		} finally {
			System.clearProperty("square.customUrl");
		}
	}
}
