/*
 * Loads one book category's list through the server API on an IO thread and hands the results to a
 * CategoryBookContract.View2 on the main thread. start shows the loading state and calls
 * loadBooks, which clears the model and requests a first page of 10 books. loadPage requests later
 * pages for the view's load-more. Every request goes into one CompositeDisposable, which release
 * clears so that pending callbacks stop. The model's category is set once in the constructor; when
 * it is null, the first-page path only ends the loading state and loadPage does nothing.
 */
package com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook;

import android.view.View;

import androidx.annotation.NonNull;

import com.ximalaya.kidknowledge.bean.book.listbooks.ListBooksBean;
import com.ximalaya.kidknowledge.bean.category.BookCategory;
import com.ximalaya.kidknowledge.network.QxtRetrofitManager;
import com.ximalaya.kidknowledge.network.cache.exception.CachedExceptionWrapper;
import com.ximalaya.kidknowledge.network.cache.wrapper.TypeWrapper;
import com.ximalaya.ting.android.xmtrace.PluginAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CategorBookPresenter implements CategoryBookContract.Presenter {

	private CategoryBookContract.View2 view;
	private CategoryBookModel model;
	/**
	 * Holds both first-page and paged requests. It is cleared rather than disposed, so the same
	 * container can take new requests after release.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	public CategorBookPresenter(CategoryBookContract.View2 view, @NonNull BookCategory category) {
		this.view = view;
		this.model = new CategoryBookModel();
		this.model.category = category;
	}

	@Override
	public void start() {
		view.showLoading();
		loadBooks();
	}

	@Override
	public void loadBooks() {
		// Drops the previously held first page before the new request, so model.listBooks stays
		// null until a result or a failure arrives.
		model.clearListBooks();
		fetchCategoryBooks();
	}

	private void fetchCategoryBooks() {
		// Without a category no request can be built, so the refresh and loading indicators are
		// simply turned off.
		if (model.category == null) {
			view.setRefreshing(false);
			view.hideLoading();
			return;
		}

		QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
		// When getInstance returns null, nothing is requested and the loading state set by start
		// stays on.
		if (retrofitManager != null) {
			// Always asks for offset 0 and 10 books, the same size as the fragment's PAGE_SIZE, so
			// its next loadMore offset lines up with one page. observeOn with true delays errors
			// until the items already queued are delivered.
			disposables.add(retrofitManager.getServerApi().listBooks(0, 10, model.category.categoryId)
					.observeOn(AndroidSchedulers.mainThread(), true)
					.subscribeOn(Schedulers.io())
					.subscribe(new Consumer() {
						@Override
						public void accept(Object value) throws Exception {
							this.handleResult((TypeWrapper) value);
						}

						public void handleResult(final TypeWrapper<ListBooksBean> wrapper) throws Exception {
							ListBooksBean books = wrapper.getTypedValue();
							model.listBooks = books;
							view.showBooks(books);
							view.hideLoading();
							view.setRefreshing(false);
							// The empty-category error is shown only when the response has data
							// and totalCount is exactly 0. A null response, null data or any
							// nonzero count stops after the list update.
							if (books == null || books.data == null || books.data.totalCount != 0) {
								return;
							}
							view.showError(19, -1, "该分类暂无书籍", null);
						}
					}, new Consumer() {
						@Override
						public void accept(Object value) throws Exception {
							this.handleError((Throwable) value);
						}

						public void handleError(Throwable error) throws Exception {
							// An error whose wrapper reports a successful cache read is ignored,
							// and the view is left unchanged.
							if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
								return;
							}
							// A real failure clears both the model and the shown list, stops
							// refreshing and offers a retry through the error view's click
							// listener.
							model.listBooks = null;
							view.showBooks(null);
							view.setRefreshing(false);
							view.showError(10, -1, null, new View.OnClickListener() {
								// Join point of this listener's onClick for click tracing
								private final JoinPoint.StaticPart clickStaticPart = makeClickStaticPart(getClass());

								@Override
								public void onClick(View v) {
									// The click join point is reported to the tracing aspect
									// first. Then the error view is hidden and start reruns the
									// whole first-page load, including the loading indicator.
									JoinPoint joinPoint = Factory.makeJP(clickStaticPart, this, this, v);
									PluginAgent.aspectOf().onClick(joinPoint);
									view.hideError();
									start();
								}
							});
						}
					}));
		}
	}

	/**
	 * Builds the static join point that describes the retry listener's onClick. The listener's
	 * field initializer calls it once per listener instance.
	 */
	private static JoinPoint.StaticPart makeClickStaticPart(Class<?> listenerClass) {
		Factory factory = new Factory("CategorBookPresenter.java", listenerClass);
		return factory.makeSJP("method-execution",
				factory.makeMethodSig("1", "onClick",
						"com.ximalaya.kidknowledge.pages.discover.book.fragment.categorybook.CategorBookPresenter$2$1",
						"android.view.View", "v", "", "void"), 84);
	}

	@Override
	public void release() {
		// Disposes all pending requests so that no callback reaches the view after it is
		// destroyed; the fragment calls this from onDestroyView.
		disposables.clear();
	}

	@Override
	public void loadPage(int offset, int count) {
		// Unlike the first-page path, a missing category here leaves the footer and indicators
		// untouched.
		if (model.category == null) {
			return;
		}

		QxtRetrofitManager retrofitManager = QxtRetrofitManager.Companion.getInstance();
		if (retrofitManager != null) {
			disposables.add(retrofitManager.getServerApi().listBooks(offset, count, model.category.categoryId)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread(), true)
					.subscribe(new Consumer() {
						@Override
						public void accept(Object value) throws Exception {
							this.handleResult((TypeWrapper) value);
						}

						public void handleResult(final TypeWrapper<ListBooksBean> wrapper) throws Exception {
							// Cached data is accepted only for offset 0. For example, loadPage(10,
							// 10) with a cache hit sends appendBooks(null), so the footer shows
							// loading and no books are added.
							if (wrapper.isCache() && offset > 0) {
								view.appendBooks(null);
							} else {
								view.appendBooks(wrapper.getTypedValue());
							}
						}
					}, new Consumer() {
						@Override
						public void accept(Object value) throws Exception {
							this.handleError((Throwable) value);
						}

						public void handleError(Throwable error) throws Exception {
							// A cache-success error leaves the footer as it is. Any other failure
							// passes null, which the fragment turns into its loading footer.
							if (error instanceof CachedExceptionWrapper && ((CachedExceptionWrapper) error).isCacheSuccess()) {
								return;
							}
							view.appendBooks(null);
						}
					}));
		}
	}
	
}
