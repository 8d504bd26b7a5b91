/*
 * Search screen driven by the on-screen ImeBoard. Its keys edit the EditText, and every text
 * change runs doSearch. doSearch either resets to the example view when the keyword is empty,
 * skips a keyword equal to lastKeyword, or shows the loading view and sends a SearchAppRequest
 * through RequestLoader with a SearchCallback. showResults and showLoadError then switch between
 * the result grid, the no-content image and the loading view. A keyword from the launching intent
 * marks pendingKeyword, and onResume replays it into the input box; once its results show, focus
 * moves into the grid. The activity listens to AppStatusHandler from onCreate until onDestroy,
 * redrawing the download and install badges of result items currently on screen.
 */
package com.yz.tv.appstore.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.statistic.KeyValueTracker;
import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;
import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.StatusListener;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.net.search.AppInfo;
import com.yz.tv.appstore.net.search.SearchAppRequest;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.widget.ItemUpdateProgressBar;
import com.yz.tv.ime.ImeBoard;
import com.yz.tv.ime.ImeListener;
import com.yz.tv.network.NetworkType;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class SearchActivity extends ASBaseActivity implements StatusListener {

	EditText searchInput;
	private ImeBoard imeBoard;
	String keyword = "";
	boolean ready = false;
	
	FocusedGridView resultGrid;
	ImageView noContentView;
	View exampleView;
    View loadingView;
    View topMask, bottomMask;
    
    SearchResultAdapter resultAdapter;
    List<AppInfo> results = new ArrayList<AppInfo>();
    
    /**
     * True while a keyword supplied by the launching intent still awaits its search; showResults
     * moves focus into the grid only in that case, and doSearch clears it for empty or repeated
     * keywords.
     */
    boolean pendingKeyword;
    /**
     * doSearch compares against this to skip a repeated query, but assigns it itself only when the
     * keyword is empty.
     */
    String lastKeyword;
 
    int lastSelectedPosition;
    
    boolean scrollDown = true;
    private OnScrollListener scrollListener = new OnScrollListener() {
        public void onScroll(final AbsListView view,
                             final int firstVisibleItem, final int visibleItemCount,
                             final int totalItemCount) {
        }

        // TOUCH_SCROLL has no break and falls into the FLING handling, so both show exactly one
        // mask chosen by scrollDown; showResults hides both masks again.
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
            switch(scrollState) {
	            case OnScrollListener.SCROLL_STATE_IDLE : 
	                //there's no scroll
	                break;
	            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL : 
	                //the users started scrolling by touching the screen, may happen only once during the single scroll action. always followed by either fling or idle
	            case OnScrollListener.SCROLL_STATE_FLING :
	                //after SCROLL_STATE_TOUCH_SCROLL, the user lifted his finger but the scroll still continues at the moment and it will become idle soon
	                //may happen many times during a single scroll action
	                if (scrollDown) {
	                	topMask.setVisibility(View.VISIBLE);
	                    bottomMask.setVisibility(View.INVISIBLE);
	                } else {
	                	topMask.setVisibility(View.INVISIBLE);
	                    bottomMask.setVisibility(View.VISIBLE);
	                }
	                break;
            }
        }
    };
    
    /**
     * Maps an app status onto one grid item. Download start and progress show the bar at
     * currentProgress and hide the badge. Installing animates the bar. Installed and
     * waiting-for-update show the matching badge and reset the bar. Any other status hides the
     * badge and resets the bar. The progress bar is the view with id app_name.
     */
    static void setUpItemStatus(AppStatus statusEnum, View listItem, int currentProgress) {
        ImageView tagStatus = (ImageView) listItem.findViewById(R.id.tag_status);
        ItemUpdateProgressBar progressBar = (ItemUpdateProgressBar) listItem.findViewById(R.id.app_name);
        switch(statusEnum) {
            case DOWNLOAD_START:
            case DOWNLOAD_PROGRESS:
                progressBar.showProgress();
                progressBar.setProgress(currentProgress);
                tagStatus.setVisibility(View.INVISIBLE);
                break;
            case INSTALLING:
                progressBar.startAnimation();
                tagStatus.setVisibility(View.INVISIBLE);
                break;
            case INSTALLED:
                tagStatus.setImageResource(R.drawable.item_satatus_installed);
                if (tagStatus.getVisibility() != View.VISIBLE) {
                    tagStatus.setVisibility(View.VISIBLE);
                }
                progressBar.reset();
                break;
            case WAIT_UPDATE:
                tagStatus.setImageResource(R.drawable.item_status_update);
                if (tagStatus.getVisibility() != View.VISIBLE) {
                    tagStatus.setVisibility(View.VISIBLE);
                }
                progressBar.reset();
                break;
            default:
                if (tagStatus.getVisibility() == View.VISIBLE) {
                    tagStatus.setVisibility(View.INVISIBLE);
                }
            	progressBar.reset();
                break;
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!initialized) {
			setContentView(R.layout.activity_search);
			
			Uri data = getIntent().getData();
	        pendingKeyword = (data != null);
	    	// A data URI alone marks the keyword pending, whether or not it carries a keyWord
	    	// query parameter.
	    	keyword = pendingKeyword ? data.getQueryParameter("keyWord") : "";
	    	if(!pendingKeyword) {
	    		//关键词从Intent参数中获取
	    		keyword = getIntent().getStringExtra("keyWord");
	    		if(!StringUtils.isEmpty(keyword)) {
	    			pendingKeyword = true;
	    		}
	    	}
	    	
	    	imeBoard = (ImeBoard) findViewById(R.id.ime_board);
	        imeBoard.setImeListener(imeListener);
	        imeBoard.setVisibility(View.VISIBLE);
	        
	        searchInput = (EditText) findViewById(R.id.search_input);
	        searchInput.addTextChangedListener(textWatcher);
	        searchInput.setVisibility(View.VISIBLE);
	        
	        exampleView = findViewById(R.id.search_example);
	        exampleView.setFocusable(false);
	        exampleView.setVisibility(View.VISIBLE);
	        
	        noContentView = (ImageView) findViewById(R.id.no_content);
	        noContentView.setVisibility(View.GONE);
	        resultGrid = (FocusedGridView) findViewById(R.id.result_grid);
	        resultAdapter = new SearchResultAdapter(this);
	        resultGrid.setAdapter(resultAdapter);
	        
	        resultGrid.setNumColumns(3);
	        
	        FocusParams params = new FocusParams();
	        params.setScaleMode(0);
	        params.setFocusMode(0);
	        params.setBackground(false);
	        params.setItemScaleValue(1.1f, 1.1f);
	        int vd = getResources().getDimensionPixelSize(R.dimen.appgrid_item_vertical_padding);
	        // Shifts the vertical focus padding by the item padding dimension; for example, vd =
	        // 10 gives a top of -8 and a bottom of 9, while left and right stay at -19 and 19.
	        params.setManualPadding(-19, vd - 18, 19, 19 - vd);
	        params.setFrameRate(3,2);
	        params.setFocusDrawable(AppResources.getDrawable(R.drawable.bg_focus));
			params.setFocusShadowDrawable(AppResources.getDrawable(R.drawable.bg_focus));
	        resultGrid.createPositionManager(params);
	        resultGrid.setSelected(true);
	        resultGrid.setFocusable(true);
	        resultGrid.setAutoChangeLine(true);
	        resultGrid.setVisibility(View.GONE);
	        
	        resultGrid.setOnItemSelectedListener(new SearchFocusListener(this));
	        resultGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position is used directly as an index into results to find the
					// app to open in AppDetailActivity.
					String appId = results.get(position).getAppId();
					Log.d("yanzhi", "onItemClick  position = " + position + " , appId = " + appId);
					Intent detail = new Intent(SearchActivity.this, AppDetailActivity.class);
					detail.addCategory(Intent.ACTION_VIEW);
					detail.putExtra("appId", appId);
					startActivity(detail);
				}
	        	
	        });
	        resultGrid.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.d("yanzhi", "mResultGridView.onFocusChange  hasFocus= " + hasFocus);
				}
	        });
	        resultGrid.setOnScrollListener(scrollListener);
	        
	        loadingView = findViewById(R.id.search_loadding);
	        
	        topMask = findViewById(R.id.search_top_mask);
	        bottomMask = findViewById(R.id.search_bottom_mask);
	        
	        // Registration happens only on first initialization and is paired with the removal in
	        // onDestroy.
	        AppStatusHandler.getInstance().addListener(this);
		}
	}
	
	private ImeListener imeListener = new ImeListener() {
		@Override
		public void onInput(String value) {
			// Appends the key's value and moves the cursor to the end, so the next key also
			// appends; setText triggers textWatcher and therefore a search.
			searchInput.setText(searchInput.getText().toString() + value);
			Spannable textSpan = searchInput.getText();  
	        Selection.setSelection(textSpan, textSpan.length());  
		}

		@Override
		public void onDelete() {
			String content = searchInput.getText().toString();
            // Removes only the last character; on empty text nothing changes and no search runs.
            if (content.length() > 0) {
                int newLength = content.length() > 0 ? content.length() - 1 : 0;
                content = content.substring(0, newLength);
                searchInput.setText(content);
				Spannable textSpan = searchInput.getText();  
		        Selection.setSelection(textSpan, textSpan.length()); 
            }
		}

		@Override
		public void onClear() {
			// Clearing the text runs doSearch with an empty keyword, which resets the screen to
			// the example view.
			searchInput.setText("");
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppStatusHandler.getInstance().removeListener(this);
	}
	
	@Override
	public void onNetworkChanged(boolean connected,
			NetworkType netInfoBefore, NetworkType netInfoAfter) {
		// After a reconnect the current keyword is searched again only when ready is set, and
		// doSearch still skips it if it equals lastKeyword.
		if (ready && connected) {

			doSearch();
		}
	}
	
	TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			Log.d("ASBaseActivity", " beforeTextChanged ");
			// Forces the cursor to the end before each edit.
			searchInput.setSelection(searchInput.getText().length());
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Every change, including setText from the keyboard listener or onResume, becomes the
			// keyword and runs a search.
			keyword = searchInput.getText().toString();
            Log.d("ASBaseActivity-restore", "content=" + keyword + " , lastKeyWord = " + lastKeyword);
			
            doSearch();
		}
	};
	
	void doSearch() {
        if(StringUtils.isEmpty(keyword)) {
        	//若为空字符串
            resultGrid.setVisibility(View.GONE);
            exampleView.setVisibility(View.VISIBLE);
            noContentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.INVISIBLE);
            // Resetting lastKeyword to the empty keyword lets a later query never count as a
            // repeat: typing "qq", clearing, then typing "qq" again sends a new request.
            lastKeyword = keyword;
            pendingKeyword = false;
        } else if(keyword.equals(lastKeyword)) {
        	//与上次请求为同一个
        	pendingKeyword = false;
        } else {
        	//执行搜索请求
        	exampleView.setVisibility(View.GONE);
            noContentView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // Records the search term under the key "app" before the request is sent.
            KeyValueTracker.trackKeyValue("app", keyword);
            SearchAppRequest request = new SearchAppRequest();
            request.setKeyWord(keyword);
            // SearchCallback receives the keyword it was created for along with this activity.
            RequestLoader.request(request, new SearchCallback(this, keyword), true);
        }
	}
	
	void clearPendingKeyword() {
		pendingKeyword = false;
	}
	
	// 显示搜索结果，无结果时显示提示图片
	void showResults() {
		if (results.size() > 0) {
			resultAdapter.notifyDataSetChanged();
			resultGrid.setVisibility(View.VISIBLE);
			exampleView.setVisibility(View.GONE);
			noContentView.setVisibility(View.GONE);
			loadingView.setVisibility(View.INVISIBLE);
			// Only a keyword that came from the intent pulls focus into the grid; typed searches
			// do not move focus.
			if (pendingKeyword) {
				resultGrid.requestFocus();
			}
		} else {
			resultGrid.setVisibility(View.GONE);
			noContentView.setImageResource(R.drawable.search_no_result);
			noContentView.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.INVISIBLE);
		}
		// Both scroll masks are hidden for every new result set, whether it is empty or not.
		topMask.setVisibility(View.INVISIBLE);
		bottomMask.setVisibility(View.INVISIBLE);
	}
	
	void showLoadError() {
		resultGrid.setVisibility(View.GONE);
		noContentView.setImageResource(R.drawable.load_error);
		noContentView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onStatusChanged(StatusEvent event) {
		String pkName = event.getApp().getPkName();
		AppStatus statusEnum = event.getStatus();
		
		// A negative index means the package is not among the results.
		int index = resultAdapter.getPosition(pkName);
        if(index >= 0) {
        	// Grid children cover only visible rows, so the result index is offset by the first
        	// visible position: item 7 with first visible 3 is child 4. Off-screen items give null
        	// and are skipped.
        	View itemContainer = resultGrid.getChildAt(index - resultGrid.getFirstVisiblePosition());
        	if(itemContainer != null) {
        		setUpItemStatus(statusEnum, itemContainer, event.getProgress());
        	}
        }
	}

	@Override
	protected void onMessage(Object message) {
		super.onMessage(message);
	}
	
	@Override
	protected void initTitle() {
        TextView titleView = (TextView) findViewById(R.id.title);
        if (titleView != null) {
            titleView.setTypeface(AppResources.fontTypeface);
            titleView.setText(AppResources.getString(R.string.search));
            titleView.setVisibility(View.VISIBLE);
        }
        View btnManage = findViewById(R.id.btn_manage);
        if (btnManage != null) {
        	btnManage.setVisibility(View.INVISIBLE);
        }
        View btnSearch = findViewById(R.id.btn_search);
        if (btnSearch != null) {
        	btnSearch.setVisibility(View.INVISIBLE);
        }
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A page view is tracked on every resume, not only the first.
		PageStatistics.trackPageView(this, new Properties());
		// setText already runs doSearch through textWatcher, and doSearch is then called again
		// directly with the same keyword.
		if(pendingKeyword) {
        	searchInput.setText(keyword);
        	doSearch();
        }
	}
}
