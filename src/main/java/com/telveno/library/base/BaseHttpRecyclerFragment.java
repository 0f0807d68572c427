/*
 * Keeps one growing item list for a paged recycler screen and routes every page response through
 * one handler. A pull-down or a scroll past the last row goes through loadPage, which allows only
 * one request at a time. onHttpResponse clears that flag, merges the parsed page into the list,
 * updates the page counter and the more-pages flag, and writes the page to the cache when
 * initCache was called. It then hands a copy of the whole list to the subclass. initView must find
 * the views before initEvent or setList(AdapterCallBack) use them.
 */
package com.telveno.library.base;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.telveno.coco.common.R;
import com.telveno.library.interfaces.AdapterCallBack;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.manager.CacheManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A list loaded page by page from the server. Pulling the list down loads page 0 again, reaching
 * its end loads the next page. The subclass sends the request for a page in getListAsync, with
 * -page as request code, and turns the response into items in parseArray; the items come back in
 * setList(List). A page that parses to no items ends the paging. With initCache, each loaded page
 * is saved with CacheManager, and the saved first page is shown before the first response.
 *
 * @param <T>  the item type
 * @param <BV> the row view type
 * @param <A>  the adapter type
 */
public abstract class BaseHttpRecyclerFragment<T, BV extends BaseView<T>, A extends BaseAdapter<T, BV>>
        extends BaseFragment implements OnHttpResponseListener, AdapterView.OnItemClickListener {

    protected RefreshLayout srlBaseHttpRecycler;
    protected RecyclerView rvBaseRecycler;
    /**
     * Null until the first setList(AdapterCallBack) call. That call creates the adapter and
     * attaches it to the recycler; later calls only refresh it.
     */
    protected A adapter;

    /**
     * Null unless initCache ran; while it is null, every cache read and write is skipped.
     */
    private CacheCallBack<T> cacheCallBack;
    /**
     * Every item loaded so far, with page 0 first. Subclasses only ever receive copies, so changes
     * they make to a list they get do not alter this one.
     */
    private final List<T> list = new ArrayList<T>();
    /**
     * The highest page whose response carried items; the next scroll load asks for page + 1.
     */
    private int page;
    /**
     * True from sending a request until its response arrives. While it is set, further refresh or
     * scroll loads are dropped, not queued.
     */
    private boolean loading;
    /**
     * Starts true so the first scroll can load. Any response that parses to null or to no items
     * sets it false, which stops scroll loading until a refresh brings items again.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setContentView(R.layout.base_http_recycler_fragment);
        return view;
    }

    /**
     * Saves the loaded pages and shows the saved ones; call it before initData.
     */
    public void initCache(CacheCallBack<T> cacheCallBack) {
        this.cacheCallBack = cacheCallBack;
    }

    @Override
    public void initView() {
        srlBaseHttpRecycler = findView(R.id.srlBaseHttpRecycler);
        rvBaseRecycler = findView(R.id.rvBaseRecycler);
        // Uses a vertical linear layout; a RecyclerView with no layout manager lays out no rows.
        rvBaseRecycler.setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public void initData() {
        if (cacheCallBack != null) {
            // Reads the first cache slice, at offset 0 with getCacheCount items. That is the same
            // range saveCache writes for page 0.
            List<T> cache = CacheManager.getInstance().getList(cacheCallBack.getCacheClass(),
                    cacheCallBack.getCacheGroup(), 0, cacheCallBack.getCacheCount());
            if (cache != null) {
                // The cached items become the start of list. A later page-0 response clears them,
                // while a page-1 load appends after them because page stays 0.
                list.addAll(cache);
                setList(new ArrayList<T>(list));
            }
        }
    }

    @Override
    public void initEvent() {
        srlBaseHttpRecycler.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-down always restarts at page 0. If a load is already running, loadPage
                // drops this one.
                loadPage(0);
            }
        });
        rvBaseRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads only while scrolling down (dy > 0), once the list cannot scroll further
                // down (direction 1), and while the last response had items. For example, with
                // page 2 loaded this asks for page 3.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && hasMore) {
                    loadPage(page + 1);
                }
            }
        });
        // A tap on a row is passed to onItemClick with the row's position and item id.
        rvBaseRecycler.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View child) {
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up at click time, since recycled views move
                        // between positions. NO_POSITION means the row is not currently bound to
                        // an adapter position.
                        int position = rvBaseRecycler.getChildAdapterPosition(v);
                        if (position != RecyclerView.NO_POSITION) {
                            // The AdapterView argument is null because the rows belong to a
                            // RecyclerView, so implementations cannot rely on it.
                            onItemClick(null, v, position, adapter.getItemId(position));
                        }
                    }
                });
            }

            // Nothing to undo here; a reattached view simply gets a new click listener.
            @Override
            public void onChildViewDetachedFromWindow(View child) {
            }
        });
    }

    private void loadPage(int page) {
        // Loads resume only after onHttpResponse clears the flag, so a request with no answer
        // blocks later loads.
        if (loading) {
            return;
        }
        loading = true;
        // The page number is not stored here; page changes only when a response with items comes
        // back.
        getListAsync(page);
    }

    /**
     * Sends the request for a page (from 0); its response goes to onHttpResponse with -page as
     * request code.
     */
    public abstract void getListAsync(int page);

    /**
     * @return the items of a response, or null
     */
    public abstract List<T> parseArray(String json);

    /**
     * Shows the whole list loaded so far, usually through setList(AdapterCallBack).
     */
    public abstract void setList(List<T> list);

    /**
     * Creates the adapter on the first call and lets the callback fill it.
     */
    public void setList(AdapterCallBack<A> callBack) {
        if (adapter == null) {
            adapter = callBack.createAdapter();
            rvBaseRecycler.setAdapter(adapter);
        }
        callBack.refreshAdapter();
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
        // The request code -page maps back to the page: code -3 gives page 3, and code 0 gives
        // page 0.
        int responsePage = -requestCode;
        // A null body is not parsed and counts like an empty page.
        List<T> newList = resultJson == null ? null : parseArray(resultJson);
        loading = false;
        // Ends the pull-down animation with no delay, for scroll loads too.
        srlBaseHttpRecycler.finishRefresh(0);
        // Only a page-0 response with a body replaces the list; a page-0 response with no body
        // keeps what is shown.
        if (responsePage == 0 && resultJson != null) {
            list.clear();
        }
        // Any response without items stops scroll loading. For example, page 4 returning an empty
        // list leaves page at 3 and the list unchanged.
        hasMore = newList != null && !newList.isEmpty();
        if (hasMore) {
            page = responsePage;
            list.addAll(newList);
            // Caches the page under its own number, so it lands in the matching slice.
            saveCache(newList, responsePage);
        }
        // Runs even when nothing changed, so the subclass always redraws after a response.
        setList(new ArrayList<T>(list));
    }

    private void saveCache(List<T> newList, int page) {
        if (cacheCallBack == null) {
            return;
        }
        // Items are keyed by cache id in arrival order. Null items and items with a null id are
        // left out. A repeated id keeps the last item, but at the first one's position.
        Map<String, T> map = new LinkedHashMap<String, T>();
        for (T item : newList) {
            String id = item == null ? null : cacheCallBack.getCacheId(item);
            if (id != null) {
                map.put(id, item);
            }
        }
        int count = cacheCallBack.getCacheCount();
        // Passes offset page * count with count. With a cache count of 10, page 2 gets offset 20,
        // and page 0 gets offset 0, the slice initData reads back.
        CacheManager.getInstance().saveList(cacheCallBack.getCacheClass(), cacheCallBack.getCacheGroup(),
                map, page * count, count);
    }
}
