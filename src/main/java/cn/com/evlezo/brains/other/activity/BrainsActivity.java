/*
 * Shows a list of the game folders bundled under the app's "game" assets and opens the chosen one
 * in the game screen. Loading is simulated: a background thread waits up to three seconds, then on
 * the UI thread builds the JSON result shape that the base list activity expects. That base class
 * deserialises the result with the type given by getListType and hands each item to
 * onBindViewHolder. A click on a row turns the shown folder name back into an asset URL.
 */
package cn.com.evlezo.brains.other.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.evlezo.brains.R;
import cn.com.evlezo.brains.game.activity.GameActivity;
import cn.com.evlezo.brains.other.pojo.GameInfo;
import cn.com.evlezo.brains.other.pojo.GameParams;
import cn.obvoto.frame.pojo.ResultInfo;
import cn.obvoto.frame.utils.CommonUtil;

import com.android.volley.Response;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Random;

public class BrainsActivity extends cn.obvoto.frame.activity.RecyclerViewActivity<GameInfo> {

    @Override
    protected Type getListType() {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson can read the "data"
        // array as List of GameInfo rather than raw maps.
        return new TypeToken<List<GameInfo>>() {
        }.getType();
    }

    @Override
    protected void onLoadData(final int page, final Response.Listener listener, Response.ErrorListener errorListener) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Random delay of 0 to 2999 ms to imitate network latency; the page argument is
                // not used, so every page returns the same full list.
                SystemClock.sleep(new Random().nextInt(3000));
                // The listener is called on the UI thread because the base activity updates its
                // list views from it.
                BrainsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JsonArray jsonArray = new JsonArray();
                            // Each entry of the "game" asset folder becomes one item whose name is
                            // the folder name, for example folder "balloon" gives one GameInfo
                            // with gameName "balloon".
                            String[] array = getAssets().list("game");
                            GameInfo gameInfo;
                            JsonParser jsonParser = new JsonParser();
                            for (String s : array) {
                                gameInfo = new GameInfo();
                                gameInfo.gameName = s;
                                // Each GameInfo is written to a JSON string and parsed back into a
                                // tree so it can be added to the JsonArray.
                                jsonArray.add(jsonParser.parse(CommonUtil.getGson().toJson(gameInfo)));
                            }
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.add("data", jsonArray);
                            ResultInfo resultInfo = new ResultInfo();
                            resultInfo.count = jsonArray.size();
                            resultInfo.flag = "success";
                            resultInfo.data = jsonObject;
                            // Time is stored in whole seconds, e.g. 1500000000123 ms becomes
                            // 1500000000.
                            resultInfo.time = System.currentTimeMillis() / 1000;
                            System.out.println("模拟返回数据 --- " + CommonUtil.getGson().toJson(resultInfo));
                            listener.onResponse(resultInfo);

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GameViewHolder(getLayoutInflater().inflate(R.layout.item_game, parent, false));
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, GameInfo gameInfo, int position) {
        GameViewHolder vh = (GameViewHolder) holder;
        vh.tvName.setText(gameInfo.gameName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);

        MobclickAgent.updateOnlineConfig(this);

        // 设置增量更新
        UmengUpdateAgent.setDeltaUpdate(true);
        UmengUpdateAgent.update(this);


        SimpleDraweeView imageView = new SimpleDraweeView(this);
        // Header image spans the full width and is 100 dp tall, converted to pixels.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(100)));
        Uri uri = Uri.parse("http://preview.quanjing.com/alamyrf003/a49weh.jpg");
        imageView.setImageURI(uri);
        setHeaderView(imageView);
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;

        public GameViewHolder(View itemView) {
            super(itemView);
            // The row's text doubles as the asset folder name, so the click handler below depends
            // on onBindViewHolder having set tvName to that folder name.
            tvName = (TextView) itemView.findViewById(R.id.tv_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = "file:///android_asset/game/%s/index.html";
                    url = String.format(url, tvName.getText().toString());

                    String imgUrl = "http://c.hiphotos.baidu.com/image/pic/item/d4628535e5dde711c23445cea3efce1b9d166127.jpg";
                    GameParams gameParams = new GameParams(url, "气球爆破", imgUrl, 0L, 1, 0, 2);
                    GameActivity.start(BrainsActivity.this, gameParams);
                }
            });
        }
    }
}
