/*
 * Gives every HTTPWrapperListener response method an empty body, so a subclass overrides only the
 * responses it expects. requestDidFail alone stays abstract, so every concrete subclass must
 * decide how to handle failures.
 */
package com.calrolin.gentedelfud.http;

import com.calrolin.gentedelfud.model.Blogger;
import com.calrolin.gentedelfud.model.Category;
import com.calrolin.gentedelfud.model.Item;
import com.calrolin.gentedelfud.model.Path;
import com.calrolin.gentedelfud.model.PathForNote;
import com.calrolin.gentedelfud.model.Producer;
import com.calrolin.gentedelfud.model.ProducerForNote;
import com.calrolin.gentedelfud.model.ProducerInRange;
import com.calrolin.gentedelfud.model.ProducersForPathNote;
import com.calrolin.gentedelfud.model.Product;
import com.calrolin.gentedelfud.model.ProductForNote;
import com.calrolin.gentedelfud.model.Seasonality;
import com.calrolin.gentedelfud.model.VoteOperation;

import java.util.List;

public abstract class HTTPWrapperAdapter implements HTTPWrapperListener {

	/**
	 * Every response default below works the same way: the result is dropped and nothing else
	 * happens, so a response the subclass does not override is silently ignored.
	 */
	@Override
	public void getItemsListResponse(List<Item> itemsList) {
		return;
	}
	
	@Override
	public void getPathsListResponse(List<Path> pathsList) {
		return;
	}
	
	@Override
	public void getPathDetailsResponse(Path path) {
		return;
	}

	@Override
	public void getProductsListForCategoryResponse(List<Product> productsList) {
		return;
	}

	@Override
	public void getProductsListForProducerResponse(List<Product> productsList) {
		return;
	}

	@Override
	public void getCategoriesListResponse(List<Category> categories) {
		return;
	}

	@Override
	public void searchForTermResponse(List<Product> productsList) {
		return;
	}

	@Override
	public void getProductDetailsResponse(Product product) {
		return;
	}

	@Override
	public void getProducerDetailsResponse(Producer producer) {
		return;
	}

	@Override
	public void getProductsListResponse(List<Product> productsList) {
		return;
	}
	
	@Override
	public void getProducersListResponse(List<Producer> producersList) {
		return;
	}
	
	@Override
	public void getProducersListForProductResponse(List<Producer> producersList) {
		return;
	}
	
	@Override
	public void getSeasonalityResponse(Seasonality seasonality) {
		return;
	}
	
	@Override
	public void getProductsListForSeasonWithCategoryResponse(List<Product> productsList) {
		return;
	}
	
	@Override
	public void getProducersAroundMeResponse(List<Producer> producersList) {
		return;
	}
	
	@Override
	public void getProductsListForRegionResponse(List<Product> productsList) {
		return;
	}
	
	@Override
	public void setVoteForMilestoneResponse(VoteOperation vo) {
		return;
	}
	
	/**
	 * The result string is handed over unchanged; by default it is discarded.
	 */
	@Override
	public void saveFbUserInfoResponse(String res) {
		return;
	}

	/**
	 * Redeclared abstract so that no concrete listener can be created without failure handling; it
	 * receives only a text message.
	 */
	@Override
	abstract public void requestDidFail(String message);

	@Override
	public void getBloggersListResponse(List<Blogger> bloggersList) {
		return;
	}

	@Override
	public void getBloggerDetailsResponse(Blogger blogger) {
		return;
	}

	@Override
	public void getProducersInRangeResponse(ProducerInRange prodInRange) {
		return;
	}

	/**
	 * Login and signup report only a numeric blogger id, which the default discards like every
	 * other result.
	 */
	@Override
	public void loginBloggerResponse(long bloggerId) {
		return;
	}
	@Override
	public void signupResponse(long bloggerId) {
		return;
	}
	@Override
	public void getProductNotesListResponse(List<ProductForNote> productsList) {
		return;
	}
	@Override
	public void getProducerNotesListResponse(List<ProducerForNote> producersList) {
		return;
	}
	@Override
	public void getPathNotesListResponse(List<PathForNote> pathsList) {
		return;
	}
	@Override
	public void getProducerByTextResponse(List<ProducersForPathNote> producersList) {
		return;
	}
	@Override
	public void getProducersInViewResponse(List<ProducersForPathNote> producersList) {
		return;
	}
	/**
	 * The three note setters report the saved note's id as a long; the defaults ignore it.
	 */
	@Override
	public void setProductNoteResponse(long note_id) {
		return;
	}
	@Override
	public void setProducerNoteResponse(long note_id) {
		return;
	}
	@Override
	public void setPathNoteResponse(long note_id) {
		return;
	}

}
