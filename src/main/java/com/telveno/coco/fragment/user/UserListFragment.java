/*
 * Shows a paged user list on BaseHttpRecyclerFragment, with this fragment acting as its own cache
 * callback. The range argument picks the cache group, so each range keeps separate cached rows
 * keyed by user id. Pages are produced locally: getListAsync posts TestUtil data after a
 * one-second delay and returns null from page 5 on.
 */
package com.telveno.coco.fragment.user;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.telveno.coco.adapter.UserAdapter;
import com.telveno.coco.model.User;
import com.telveno.coco.test.TestUtil;
import com.telveno.coco.view.UserView;
import com.telveno.library.base.BaseHttpRecyclerFragment;
import com.telveno.library.interfaces.AdapterCallBack;
import com.telveno.library.interfaces.CacheCallBack;
import com.telveno.library.util.JSON;

import java.util.List;

public class UserListFragment extends BaseHttpRecyclerFragment<User, UserView, UserAdapter> implements CacheCallBack<User> {
    public static final int RANGE_ALL = 0;
    public static final int RANGE_RECOMMEND = 1;
    public static final String ARGUMENT_RANGE = "ARGUMENT_RANGE";

    //创建用户列表Fragment，range代表查看范围，如全部用户，推荐用户等
    public static UserListFragment createInstance(int range) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARGUMENT_RANGE, range);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stays RANGE_ALL when there are no arguments or the bundle has no ARGUMENT_RANGE.
     */
    private int range = RANGE_ALL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        //解析argument
        argument = getArguments();
        if (argument != null) {
            range = argument.getInt(ARGUMENT_RANGE, range);
        }

        // The fragment is registered as its own CacheCallBack before the list is set up and before
        // autoRefresh starts the first load.
        initCache(this);//设置缓存
        initView();
        initData();
        initEvent();

        srlBaseHttpRecycler.autoRefresh();

        return view;
    }

    @Override
    public void initView() {
        super.initView();
    }

    //可以用setList设置列表项数据
    @Override
    public void setList(final List<User> list) {
        // The adapter is created through createAdapter, and refreshAdapter hands it the list
        // passed in here.
        setList(new AdapterCallBack<UserAdapter>() {
            @Override
            public UserAdapter createAdapter() {
                return new UserAdapter(context);
            }

            //设置列表数据
            @Override
            public void refreshAdapter() {
                adapter.refresh(list);
            }

            @Override
            public View getHeaderView() {
                return null;//若返回null，则没有Header
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void getListAsync(final int page) {

        new Handler().postDelayed(new Runnable() {//模拟服务器延时返回
            @Override
            public void run() {
                // The negated page is passed as the request code; for example, page 2 gives -2
                // with ten TestUtil users, and pages 5 and above give a null body.
                onHttpResponse(-page, page >= 5 ? null : JSON.toJSONString(TestUtil.getUserList(page, getCacheCount())), null);//模拟服务器分页加载结束后返回空
            }
        }, 1000);
    }

    @Override
    public List<User> parseArray(String s) {
        return JSON.parseArray(s, User.class);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void initEvent() {
        super.initEvent();
    }


    @Override
    public int getCacheCount() {//可以用较少的分页数量，方便缓存查询测试
        // Ten users per page, the same count passed to TestUtil.getUserList.
        return 10;
    }

    @Override
    public Class<User> getCacheClass() {
        return User.class;
    }

    @Override
    public String getCacheGroup() {
        // For example, range 1 gives the group "range=1", keeping recommended and all-user rows
        // apart.
        return "range=" + range;//设置数据库缓存表的分类标记，每种用户列表对应各自的range
    }

    @Override
    public String getCacheId(User user) {
        // A null user gives a null id; otherwise the numeric id is turned into a string, so id 15
        // becomes "15".
        return user == null ? null : user.getId() + "";//设置数据库缓存表的数据id(主键)，每个用户一条记录
    }
}
