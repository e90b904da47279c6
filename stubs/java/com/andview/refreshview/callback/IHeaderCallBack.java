// Stand-in for XRefreshView's IHeaderCallBack: what a custom header must do (only the states the
// stand-in XRefreshView reports).
package com.andview.refreshview.callback;

public interface IHeaderCallBack {
    void onStateRefreshing();

    void onStateFinish(boolean success);
}
