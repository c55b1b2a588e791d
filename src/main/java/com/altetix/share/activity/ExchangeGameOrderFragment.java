/*
 * Lets a user turn their account balance into a game top-up order. On every resume, getUserInfo
 * fetches the profile with Volley, stores its fields through PreferenceHelper and shows the
 * balance; if the profile has no "birth" value, a blocking dialog appears instead. Tapping the
 * game icon loads the game list into two parallel lists and opens a picker that sets gameId.
 * Tapping the amount icon needs a chosen game, then loads that game's price items and sets amount
 * along with the displayed sale price. commit checks the account, gameId and amount, sends the
 * exchange request and reloads the user info on success, so the working order is game, then
 * denomination, then commit, with 0 in gameId or amount meaning "not chosen".
 */
package com.altetix.share.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.altetix.share.R;
import com.altetix.share.utils.Constants;
import com.altetix.share.utils.MyVolley;
import com.altetix.share.utils.NetUtil;
import com.altetix.share.utils.PreferenceHelper;
import com.altetix.share.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the click listener for the three controls wired in initView, and onClick
 * tells them apart by view id.
 */
public class ExchangeGameOrderFragment extends UMFragment implements View.OnClickListener {

    /**
     * Root view inflated in onCreateView; initView finds every child view inside it, so initView
     * must run after the inflate.
     */
    private View fragmentView;

    private EditText gameEdt;

    private EditText accountEdt;

    /**
     * Shows the chosen denomination's productFullName label, not the numeric amount, and is
     * emptied when a different game is picked.
     */
    private EditText amountEdt;

    /**
     * Shows the chosen price item's salePrice string exactly as the server returned it.
     */
    private EditText discountEdt;

    /**
     * Written only by getUserInfo's success branch: the balance followed by a fixed suffix.
     */
    private EditText balanceEdt;

    private ImageView selectGameImg;

    private ImageView selectAmountImg;

    private Button commitBtn;

    /**
     * Parallel lists: index i in gameIdList and gameNameList describes the same game from the last
     * game-list response. Both are cleared and refilled in the same loop, so the picker's index
     * can be used on either.
     */
    private List<Integer> gameIdList = new ArrayList<Integer>();
    private List<String> gameNameList = new ArrayList<String>();

    /**
     * Parallel to gamePriceNameList. The whole JSON item is kept so the picker can read salePrice
     * and amount for the chosen index afterwards.
     */
    private List<JSONObject> gamePriceList = new ArrayList<JSONObject>();
    private List<String> gamePriceNameList = new ArrayList<String>();

    /**
     * Selected game id, where 0 means none chosen; getGamePriceList and commit both check for 0.
     * Only the game picker changes it.
     */
    private int gameId;

    /**
     * Selected denomination, parsed from the price item's "amount" field; 0 means none chosen. It
     * goes back to 0 when a different game is picked. Example: game 3 with amount 50, then game 7
     * picked, so amount becomes 0 and commit asks for a denomination again.
     */
    private int amount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        fragmentView = inflater.inflate(R.layout.fragment_exchange_game, container, false);
        initView();
        return fragmentView;
    }

    @Override
    public void onResume() {
        // Refreshing on every resume means that coming back from SupplementActivity or another
        // screen re-reads the profile and balance. The request is asynchronous, so super.onResume
        // runs before any response arrives.
        getUserInfo();
        super.onResume();
    }

    /**
     * Needs fragmentView already set. Registers this fragment as the listener for the two picker
     * icons and the submit button.
     */
    private void initView() {
        gameEdt = (EditText) fragmentView.findViewById(R.id.gameEdt);
        accountEdt = (EditText) fragmentView.findViewById(R.id.accountEdt);
        amountEdt = (EditText) fragmentView.findViewById(R.id.amountEdt);
        discountEdt = (EditText) fragmentView.findViewById(R.id.discountEdt);
        balanceEdt = (EditText) fragmentView.findViewById(R.id.balanceEdt);

        selectGameImg = (ImageView) fragmentView.findViewById(R.id.selectGameImg);
        selectAmountImg = (ImageView) fragmentView.findViewById(R.id.selectAmountImg);
        
        commitBtn = (Button) fragmentView.findViewById(R.id.commitBtn);

        selectGameImg.setOnClickListener(this);
        selectAmountImg.setOnClickListener(this);
        commitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through and do nothing.
        switch (v.getId()) {
            case R.id.selectGameImg:
                getGameList();
                break;
            case R.id.selectAmountImg:
                getGamePriceList();
                break;
            case R.id.commitBtn:
                commit();
                break;
        }
    }

    /**
     * Builds a GET URL with Constants.formatUrl from a TreeMap holding userId, the fixed device
     * "android" and the value from Utility.getIMEI; the TreeMap holds its keys in sorted order.
     * With no connection, only a toast is shown and no request is queued.
     */
    private void getUserInfo() {
        // 判断网络
        if (!NetUtil.isConnected(getActivity())) {
            Toast.makeText(getActivity(), "网络不可用，请检查网络连接！！~", Toast.LENGTH_SHORT).show();
        } else {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("userId", PreferenceHelper.getUserId(getActivity()));
            params.put("device", "android");
            params.put("deviceId", Utility.getIMEI(getActivity()));

            String url = Constants.formatUrl(Constants.ADDR_USERINFO, params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The response can arrive after the fragment is detached.
                            // getActivity() is then null, and every PreferenceHelper call and
                            // Toast below needs it, so the handler returns.
                            if (getActivity() == null) { return; }
                            try {
                                if (response.getBoolean("success")) {
                                    JSONObject data = response.getJSONObject("data");

                                    // A null "birth" field is treated as an incomplete profile:
                                    // nothing is stored, balanceEdt keeps its old text, and the
                                    // non-cancelable completion dialog is shown.
                                    if (data.isNull("birth")) {
                                        showDialog_Layout(getActivity());
                                    } else {
                                        // id, name and phone are read without null checks, so if
                                        // one is absent a JSONException jumps to the catch, which
                                        // shows the server-error toast; fields written before that
                                        // point stay stored.
                                        PreferenceHelper.setUserId(getActivity(), data.getInt("id"));

                                        PreferenceHelper.setUsername(getActivity(), data.getString("name"));

                                        PreferenceHelper.setMobile(getActivity(), data.getString("phone"));

                                        // Optional fields fall back to "" or 0 when null, so one
                                        // absent value does not stop the rest of the update.
                                        PreferenceHelper.setQQ(getActivity(), data.isNull("qq") ? "" : data
                                                .getString("qq"));

                                        PreferenceHelper.setQQNickName(getActivity(),
                                                data.isNull("qqNickName") ? "" : data.getString("qqNickName"));

                                        PreferenceHelper.setYestIncome(getActivity(),
                                                data.isNull("yestIncome") ? 0 : data.getInt("yestIncome"));

                                        PreferenceHelper.setFreezeIncome(getActivity(),
                                                data.isNull("freezeIncome") ? 0 : data.getInt("freezeIncome"));

                                        PreferenceHelper.setDirectlyIncome(getActivity(),
                                                data.isNull("directlyIncome") ? 0 : data.getInt("directlyIncome"));

                                        PreferenceHelper.setIndirectlyIncome(getActivity(),
                                                data.isNull("indirectlyIncome") ? 0 : data.getInt("indirectlyIncome"));

                                        PreferenceHelper.setAllIncome(getActivity(),
                                                data.isNull("allIncome") ? 0 : data.getInt("allIncome"));

                                        // Stored as a float here, while balanceEdt below shows the
                                        // full double.
                                        PreferenceHelper.setBalance(getActivity(),
                                                data.isNull("balance") ? 0 : (float) data.getDouble("balance"));

                                        PreferenceHelper.setYestAddedFans(getActivity(),
                                                data.isNull("yestAddedFans") ? 0 : data.getInt("yestAddedFans"));

                                        PreferenceHelper.setDirectlyFans(getActivity(),
                                                data.isNull("directlyFans") ? 0 : data.getInt("directlyFans"));

                                        PreferenceHelper.setAllFans(getActivity(), data.isNull("allFans") ? 0 : data
                                                .getInt("allFans"));

                                        PreferenceHelper.setLevel(getActivity(), data.isNull("level") ? 0 : data
                                                .getInt("level"));

                                        int creditsUsed = data.isNull("creditsUsed") ? 0 : data.getInt("creditsUsed");
                                        PreferenceHelper.setCreditsUsed(getActivity(), creditsUsed);

                                        int creditsRemain = data.isNull("creditsRemain") ? 0 : data
                                                .getInt("creditsRemain");
                                        PreferenceHelper.setCreditsRemain(getActivity(), creditsRemain);

                                        int creditsFreeze = data.isNull("creditsFreeze") ? 0 : data
                                                .getInt("creditsFreeze");
                                        PreferenceHelper.setCreditsFreeze(getActivity(), creditsFreeze);

                                        // The total is worked out here rather than read from the
                                        // response. Example: creditsRemain 120 and creditsFreeze
                                        // 30 store creditsTotle 150; creditsUsed is not part of
                                        // the sum.
                                        int creditsTotle = creditsRemain + creditsFreeze;
                                        PreferenceHelper.setCreditsTotle(getActivity(), creditsTotle);

                                        PreferenceHelper.setExperience(getActivity(),
                                                data.isNull("experience") ? 0 : data.getInt("experience"));

                                        // Example: balance 12.5 shows "12.5" plus the suffix, and
                                        // a null balance shows "0.0".
                                        balanceEdt.setText((data.isNull("balance") ? 0.0 : data.getDouble("balance"))
                                                + "(账户可用)");
                                    }
                                } else {
                                    // A missing code becomes "", which matches no special case, so
                                    // only the message toast follows.
                                    String code = "";
                                    if (response.isNull("code")) {
                                        code = "";
                                    } else {
                                        code = response.getString("code");
                                    }
                                    // Code 50013 sets the stored login-off flag to true and the
                                    // login flag to false before the message toast; the fragment
                                    // does not navigate anywhere itself.
                                    if ("50013".equals(code)) {
                                        PreferenceHelper.setLoginOff(getActivity(), true);
                                        PreferenceHelper.setLogin(getActivity(), false);
                                    }

                                    // "message" is read without a null check; if it is absent, the
                                    // catch shows the server-error toast instead.
                                    String errorStr = response.getString("message");
                                    Toast.makeText(getActivity(), errorStr, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (getActivity() == null) { return; }
                            // Network and HTTP failures only show a toast; stored values and
                            // balanceEdt keep their previous contents.
                            Toast.makeText(getActivity(), "网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    });

            // Queued through MyVolley; results come back only through the two listeners above.
            MyVolley.addRequest(jsonObjectRequest);
        }
    }

    /**
     * Shows a cancelable progress dialog, requests the game list with no parameters and, on
     * success, rebuilds both game lists and opens a picker of the names. Unlike getUserInfo, it
     * does not check connectivity first, so being offline shows up through the error listener.
     */
    private void getGameList() {
        // The last two arguments make the spinner indeterminate and cancelable. Cancelling it does
        // not stop the request, so the picker can still appear later.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "查询", "正在查询，请稍后...", true, true);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        String url = Constants.formatUrl(Constants.ADDR_GAMELIST, params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed before the getActivity check so the spinner does not stay up
                        // if the screen has already gone.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (getActivity() == null) { return; }
                        try {
                            if (response.getBoolean("success")) {
                                JSONArray data = response.getJSONArray("data");
                                // Cleared before refilling so a repeated tap does not add
                                // duplicates. If an item fails to parse partway through, the lists
                                // keep only the items read so far and no picker opens.
                                gameIdList.clear();
                                gameNameList.clear();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject gameItemObj = data.getJSONObject(i);
                                    gameIdList.add(gameItemObj.getInt("gameId"));
                                    gameNameList.add(gameItemObj.getString("gameName"));
                                }

                                new AlertDialog.Builder(getActivity())
                                        .setTitle("选择游戏")
                                        .setIcon(android.R.drawable.ic_dialog_info)
                                        .setItems(gameNameList.toArray(new String[gameNameList.size()]),
                                                new DialogInterface.OnClickListener() {
                                                    // "which" indexes both parallel lists. Picking
                                                    // another game also drops the denomination
                                                    // picked for the old one.
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (gameId != gameIdList.get(which)) {
                                                            amount = 0;
                                                            amountEdt.setText("");
                                                            discountEdt.setText("");
                                                        }
                                                        gameEdt.setText(gameNameList.get(which));
                                                        gameId = gameIdList.get(which);
                                                    }
                                                }).setNegativeButton("取消", null).show();
                            } else {
                                // success false gives a generic toast; the current selection is
                                // left as it was.
                                Toast.makeText(getActivity(), "请求失败,请再次请求", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (getActivity() == null) { return; }
                        Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
                    }
                });
        MyVolley.addRequest(jsonObjectRequest);
    }

    /**
     * With gameId still 0, only a toast is shown and nothing is sent. Otherwise it requests the
     * price items for gameId, keeps each full item together with its productFullName, and opens a
     * denomination picker.
     */
    private void getGamePriceList() {
        if (gameId == 0) {
            Toast.makeText(getActivity(), "请先选择游戏", Toast.LENGTH_SHORT).show();
        } else {
            final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "查询", "正在查询，请稍后...", true,
                    true);
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            // gameId is the only parameter, so the list always belongs to the game selected at the
            // time of the tap.
            params.put("gameId", gameId);

            String url = Constants.formatUrl(Constants.ADDR_GAMEPRICELIST, params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) { return; }
                            try {
                                if (response.getBoolean("success")) {
                                    JSONArray data = response.getJSONArray("data");
                                    // Both lists are cleared together for the same reason as the
                                    // game lists: the picker index must match both.
                                    gamePriceList.clear();
                                    gamePriceNameList.clear();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject gamePriceItem = data.getJSONObject(i);
                                        gamePriceList.add(gamePriceItem);
                                        gamePriceNameList.add(gamePriceItem.getString("productFullName"));
                                    }

                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("请选择充值面额")
                                            .setIcon(android.R.drawable.ic_dialog_info)
                                            .setItems(gamePriceNameList.toArray(new String[gamePriceNameList.size()]),
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Label, then salePrice, then amount parsed from the
                                                            // item's "amount" string, e.g. "100" becomes 100. If
                                                            // salePrice or amount is missing, the JSONException
                                                            // is only logged: the label is already shown and
                                                            // amount keeps its earlier value.
                                                            amountEdt.setText(gamePriceNameList.get(which));
                                                            try {
                                                                discountEdt.setText(gamePriceList.get(which).getString("salePrice"));
                                                                amount = Integer.parseInt(gamePriceList.get(which)
                                                                        .getString("amount"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).setNegativeButton("取消", null).show();
                                } else {
                                    Toast.makeText(getActivity(), "请求失败,请再次请求", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (progressDialog.isShowing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) { return; }
                            Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    });
            MyVolley.addRequest(jsonObjectRequest);
        }
    }

    /**
     * Checks in order that the account is not blank after trimming, that gameId is set and that
     * amount is set, and shows only the first failing check's toast. Once all pass, it sends
     * userId, device, deviceId, exchangeType (gameId), amount and the account text as typed,
     * untrimmed.
     */
    private void commit() {
        final String account = accountEdt.getText().toString();

        if ("".equals(account.trim())) {
            Toast.makeText(getActivity(), "请输入游戏账号", Toast.LENGTH_SHORT).show();
        } else if (gameId == 0) {
            Toast.makeText(getActivity(), "请选择游戏", Toast.LENGTH_SHORT).show();
        } else if (amount == 0) {
            Toast.makeText(getActivity(), "请选择充值面额", Toast.LENGTH_SHORT).show();
        } else {
            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("userId", PreferenceHelper.getUserId(getActivity()));
            params.put("device", "android");
            params.put("deviceId", Utility.getIMEI(getActivity()));
            params.put("exchangeType", gameId); // 充值项目
            params.put("amount", amount); // 充值金额
            params.put("account", account); // 充值账号

            // Created only after the checks pass, so rejected input never shows a spinner.
            final ProgressDialog progressDialog = ProgressDialog
                    .show(getActivity(), "提交", "请稍后...", true, true);

            String url = Constants.formatUrl(Constants.ADDR_EXCHANGE, params);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (progressDialog.isShowing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) { return; }
                            try {
                                // On success only the account field is cleared; the game and
                                // denomination stay selected, and getUserInfo reloads the balance.
                                if (response.getBoolean("success")) {
                                    Toast.makeText(getActivity(), "订单提交成功", Toast.LENGTH_SHORT).show();
                                    accountEdt.setText("");
                                    getUserInfo();
                                } else {
                                    String code = "";
                                    if (response.isNull("code")) {
                                        code = "";
                                    } else {
                                        code = response.getString("code");
                                    }
                                    // Same 50013 handling as in getUserInfo: login flags change,
                                    // then the message toast.
                                    if ("50013".equals(code)) {
                                        PreferenceHelper.setLoginOff(getActivity(), true);
                                        PreferenceHelper.setLogin(getActivity(), false);
                                    } else if ("50020".equals(code)) {
                                        // 补全资料dialog
                                        showDialog_Layout(getActivity());
                                        // Code 50020 opens the profile-completion dialog and
                                        // returns early, so no message toast is shown on top of
                                        // it.
                                        return;
                                    }

                                    String errorStr = response.getString("message");
                                    Toast.makeText(getActivity(), errorStr, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(getActivity(), "请求失败，服务器错误", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError arg0) {
                            if (progressDialog.isShowing() && progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (getActivity() == null) { return; }
                            Toast.makeText(getActivity(), "请求失败，网络请求错误", Toast.LENGTH_SHORT).show();

                        }
                    });

            MyVolley.addRequest(jsonObjectRequest);
        }
    }

    /**
     * The dialog is non-cancelable, so back and outside taps do nothing and the user has to press
     * a button. Confirm opens SupplementActivity and cancel finishes the hosting activity.
     */
    private void showDialog_Layout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("请完善传客资料后，再进行操作");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The "class" extra holds the fully qualified ExchangeGameActivity name as a plain
                // string. This fragment stays in place, and when it resumes, getUserInfo checks
                // "birth" again.
                Intent intent = new Intent(getActivity(), SupplementActivity.class);
                intent.putExtra("class", "com.altetix.share.activity.ExchangeGameActivity");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancel closes the hosting activity, so the exchange screen cannot be used while
                // the profile stays incomplete.
                getActivity().finish();
            }
        });
        builder.show();
    }

}
