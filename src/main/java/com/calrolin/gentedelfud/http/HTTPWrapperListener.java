/*
 * Declares one callback per server request, each receiving that request's result already converted
 * to model objects, a string or a numeric id, plus requestDidFail for any failure. Implementations
 * get only the converted value, never the raw JSON or HTTP details, and HTTPWrapperAdapter
 * supplies empty defaults for all but the failure method.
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

public interface HTTPWrapperListener {
	
	/**
	 * List requests deliver a List of the model type, while detail lookups such as
	 * getPathDetailsResponse deliver a single model object.
	 */
	public void getItemsListResponse(List<Item> itemsList);
	
	public void getPathsListResponse(List<Path> pathsList);
	
	public void getPathDetailsResponse(Path path);

	public void getProductsListForCategoryResponse(List<Product> productsList);

	public void getProductsListForProducerResponse(List<Product> productsList);

	public void getCategoriesListResponse(List<Category> categories);

	public void searchForTermResponse(List<Product> productsList);

	public void getProductDetailsResponse(Product product);

	public void getProducerDetailsResponse(Producer producer);

	public void getProductsListResponse(List<Product> productsList);

	public void getProducersListResponse(List<Producer> producersList);
	
	public void getProducersListForProductResponse(List<Producer> producersList);
	
	public void getSeasonalityResponse(Seasonality seasonality);
	
	public void getProductsListForSeasonWithCategoryResponse(List<Product> productsList);
	
	public void getProducersAroundMeResponse(List<Producer> producersList);
	
	public void getProductsListForRegionResponse(List<Product> productsList);
	
	/**
	 * A vote result arrives as one VoteOperation object.
	 */
	public void setVoteForMilestoneResponse(VoteOperation vo);
	
	public void saveFbUserInfoResponse(String res);
	
	public void getBloggersListResponse(List<Blogger> bloggersList);
	
	public void getBloggerDetailsResponse(Blogger blogger);
	
	public void getProducersInRangeResponse(ProducerInRange prodInRange);
	
	/**
	 * Login, signup and the three note setters deliver a long id rather than an object.
	 */
	public void loginBloggerResponse(long bloggerId);
	
	public void signupResponse(long bloggerId);
	
	public void getProductNotesListResponse(List<ProductForNote> productsList);
	
	public void getProducerNotesListResponse(List<ProducerForNote> producersList);
	
	public void getPathNotesListResponse(List<PathForNote> pathsList);
	
	public void getProducerByTextResponse(List<ProducersForPathNote> producersList);
	
	public void getProducersInViewResponse(List<ProducersForPathNote> producersList);
	
	public void setProductNoteResponse(long note_id);
	
	public void setProducerNoteResponse(long note_id);
	
	public void setPathNoteResponse(long note_id);
	
    /**
     * A failure arrives as a single message string, unlike HTTPClient's callback, which also
     * passes the exception and the HTTPFault.
     */
    public void requestDidFail(String message);

}
