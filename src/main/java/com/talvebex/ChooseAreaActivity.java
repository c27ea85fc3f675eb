/*
 * Lets the user pick one server profile from the list stored in livecfge.txt. initViews loads the
 * list into AreaAdapter; tapping an item marks it as default, writes the whole list back to the
 * same file, posts a ChooseAreaEvent and closes the screen. BaseActivity.getSettingCnf then
 * returns the chosen entry.
 */
package com.talvebex;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvebex.adapter.AreaAdapter;
import com.talvebex.entity.CnfEntity;
import com.talvebex.listener.ChooseAreaEvent;
import com.talvebex.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseAreaActivity extends BaseActivity
{
	@ViewInject(R.id.listview)
	private ListView listView;
	private List<CnfEntity> list;
	private AreaAdapter adapter;

	@Override
	protected void initViews()
	{
		super.initViews();
		super.setTitleBarTitle("配置列表");
		adapter = new AreaAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				List<CnfEntity> list = adapter.getDatas();
				for (CnfEntity item : list)
				{
					// Every entry is rewritten: the one equal to the tapped item is set default
					// and all others are cleared, replacing any earlier choice.
					if (item.equals(adapter.getItem(position)))
					{
						item.setCnf_default(true);
					} else
						item.setCnf_default(false);
				}
				String json = new Gson().toJson(list);
				FileHelper fileHelper = new FileHelper(context);
				fileHelper.save("livecfge.txt", json);
				EventBus.getDefault().post(new ChooseAreaEvent());
				finish();
			}
		});

		FileHelper fileHelper = new FileHelper(context);
		String json = fileHelper.read("livecfge.txt");
		// With no saved file content the adapter stays empty, leaving nothing to choose.
		if (!TextUtils.isEmpty(json))
		{
			List<CnfEntity> list = new Gson().fromJson(json,
					new TypeToken<List<CnfEntity>>()
					{
					}.getType());
			if (list != null && list.size() > 0)
			{
				adapter.setData(list);
			}
		}
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.activity_choose_area;
	}

}
