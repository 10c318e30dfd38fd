/*
 * Tests of the HTTPWrapper request and reply rules. Each test subclasses the Listener, which
 * records failures, overrides only the response callback it needs, and fires a request. Results
 * land in the shared result array, and waitForResult returns once either the value slot or the
 * failure slot is set. Slots must therefore be cleared between requests in the same test. One test
 * instead builds a Product straight from JSON to check field parsing.
 */
package com.calrolin.gentedelfud.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import com.calrolin.gentedelfud.AppTest;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.calrolin.gentedelfud.model.Product;

/**
 * The reply rules of HTTPClient/HTTPWrapper that the jobs rest on, against the stand-in server.
 */
public class HTTPWrapperTest extends AppTest {

	/** Results of one request: [0] the callback's value, [1] the failure message. */
	private final Object[] result = new Object[2];

	/**
	 * Either a value or a failure ends the wait, so a test cannot tell which arrived until it
	 * checks both slots.
	 */
	private void waitForResult() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null || result[1] != null;
			}
		});
	}

	/**
	 * Every failure message goes to slot 1, whatever request caused it.
	 */
	private class Listener extends HTTPWrapperAdapter {
		@Override
		public void requestDidFail(String message) {
			result[1] = message;
		}
	}

	@Test
	public void errorReplyReachesRequestDidFailWithItsMessage() throws Exception {
		new HTTPWrapper(new Listener() {
			@Override
			public void loginBloggerResponse(long bloggerId) {
				result[0] = bloggerId;
			}
		}).loginBlogger("mario", "sbagliata");
		waitForResult();
		// The server's error message reaches requestDidFail as it is, and the login callback is
		// never called.
		assertEquals("Username o password errati", result[1]);
		assertNull(result[0]);

		// The failure slot is cleared so the next wait does not return at once on the old message.
		result[1] = null;
		new HTTPWrapper(new Listener() {
			@Override
			public void loginBloggerResponse(long bloggerId) {
				result[0] = bloggerId;
			}
		}).loginBlogger("mario", "pasta1");
		waitForResult();
		// The callback's long is boxed to Long, so the expected value must be 1L; an Integer 1
		// would not be equal to it.
		assertEquals(1L, result[0]);
	}

	@Test
	public void listReplyIsParsedIntoModels() throws Exception {
		new HTTPWrapper(new Listener() {
			@Override
			public void getProductsListForCategoryResponse(List<Product> productsList) {
				result[0] = productsList;
			}
		}).getProductsListForCategory(1);
		waitForResult();
		@SuppressWarnings("unchecked")
		List<Product> products = (List<Product>) result[0];
		assertEquals(2, products.size());
		assertEquals("Parmigiano Reggiano", products.get(0).getName());
		assertEquals("Formaggi", products.get(0).getCategory_name());
		// The count of two producers matches the footer that the product screen shows.
		assertEquals(2, products.get(0).getProducers_num());
		assertEquals("Pecorino Toscano", products.get(1).getName());
	}

	@Test
	public void eachReplyOfOneWrapperReachesTheCallbackOfItsOwnRequest() throws Exception {
		HTTPWrapper wrapper = new HTTPWrapper(new Listener() {
			@Override
			public void getProductDetailsResponse(Product product) {
				result[0] = product;
			}

			@Override
			public void getProducerDetailsResponse(Producer producer) {
				result[1] = producer;
			}
		});
		// The second request starts before the first one's reply comes in.
		wrapper.getProductDetails(1);
		// The second request is sent before the first reply arrives. Slot 1 holds a Producer here,
		// not a failure, so the wait needs both slots set instead of using waitForResult.
		wrapper.getProducerDetails(5);
		waitFor(() -> result[0] != null && result[1] != null);
		assertEquals("Parmigiano Reggiano", ((Product) result[0]).getName());
		assertEquals("Frantoio Sabino", ((Producer) result[1]).getName());
	}

	@Test
	public void aProductWithoutADescriptionKeepsTheFieldsAfterIt() throws Exception {
		// The JSON has no description key, yet the keys after that field must still be parsed.
		Product product = new Product(new JSONObject(
				"{\"id_prodotto\": 9, \"nome\": \"Farro\", \"estate\": \"1\", \"nome_prodotto\": \"Farro della Garfagnana\"}"));
		assertEquals("1", product.getSummer());
		assertEquals("Farro della Garfagnana", product.getProduct_name());
	}

	@Test
	public void singleObjectRepliesCarryParagraphsAndContacts() throws Exception {
		new HTTPWrapper(new Listener() {
			@Override
			public void getProductDetailsResponse(Product product) {
				result[0] = product;
			}
		}).getProductDetails(1);
		waitForResult();
		Product product = (Product) result[0];
		assertEquals("Parmigiano Reggiano DOP", product.getProduct_name());
		assertEquals(2, product.getParagraph().size());
		assertEquals("Storia", product.getParagraph().get(0).getTitle());

		// Producer 5 has no phone, mail or link: each reads "null", never Java null.
		result[0] = null;
		new HTTPWrapper(new Listener() {
			@Override
			public void getProducerDetailsResponse(Producer producer) {
				result[0] = producer;
			}
		}).getProducerDetails(5);
		waitForResult();
		Producer producer = (Producer) result[0];
		assertEquals("Frantoio Sabino", producer.getName());
		// Each missing contact is the string "null", so code that checks these fields must compare
		// with that text, not with Java null.
		assertEquals("null", producer.getPhone());
		assertEquals("null", producer.getEmail());
		assertEquals("null", producer.getLink());
		assertTrue(producer.getParagraph().isEmpty());
	}

	@Test
	public void producerInRangeOrNullWhenNoneIsNear() throws Exception {
		// The callback can pass null, which leaves slot 0 unchanged, so a flag records that it
		// ran.
		final boolean[] called = new boolean[1];
		new HTTPWrapper(new Listener() {
			@Override
			public void getProducersInRangeResponse(ProducerInRange prodInRange) {
				result[0] = prodInRange;
			}
		}).getProducersInRange(44.699, 10.63);
		waitForResult();
		ProducerInRange near = (ProducerInRange) result[0];
		assertEquals(1, near.getId_producer());
		// A producer is in range when its distance is at most its maxdistance.
		assertTrue(near.getDistance() <= near.getMaxdistance());

		// Milan: no producer within its range, so the callback gets null.
		result[0] = null;
		new HTTPWrapper(new Listener() {
			@Override
			public void getProducersInRangeResponse(ProducerInRange prodInRange) {
				called[0] = true;
				result[0] = prodInRange;
			}
		}).getProducersInRange(45.4642, 9.19);
		// The wait ends on the callback or on a failure, and the assertions that follow tell the
		// two apart.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return called[0] || result[1] != null;
			}
		});
		assertTrue(called[0]);
		assertNull(result[0]);
	}
}
