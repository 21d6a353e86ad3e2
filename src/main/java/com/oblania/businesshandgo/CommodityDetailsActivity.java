/*
 * Shows one commodity passed in the launching Intent under "data" and lets the merchant edit its
 * rich description, its price, score and inventory, or its specifications in child screens.
 * process() fills the header from the bean and requests the specification list, which decides what
 * the second row opens: the specification editor when the list is non-empty, otherwise the price
 * editor. Description and price are fetched on the first tap and cached in desData and priceBean,
 * so later taps reuse them. Each child screen hands its edits back to onActivityResult, which
 * stores them in the matching field and uploads them, broadcasting REFRESH_COMMODITY_LIST when the
 * save succeeds. Every request keeps its task field non-null while it runs, so a repeated call is
 * ignored until onTaskDone clears that field.
 */
package com.oblania.businesshandgo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bryant.app.BaseActivity;
import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.bryant.utils.UIUtils;
import com.google.gson.GsonBuilder;
import com.oblania.app.JobnewApplication;
import com.oblania.bean.CommodityBean;
import com.oblania.bean.EditCommodityDesAndPriceBean;
import com.oblania.bean.PSResultListItem;
import com.oblania.bean.ProductDesListItem;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;
import com.oblania.utils.ImageLoderUtil;
import com.oblania.view.CustomProgressDialog;
import com.oblania.view.TopBar;
import com.oblania.view.TopBarClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 商品详情
 *
 */
public class CommodityDetailsActivity extends BaseActivity {

	/**
	 * Commodity from the launching Intent; every request sends its mId as the commodity key.
	 */
	private CommodityBean data;
	private TopBar topBar;
	/**
	 * The two tappable rows; setData makes pecifications_layout visible once the specification
	 * list has arrived.
	 */
	private View graphic_details_layout, pecifications_layout;
	private TextView pecifications_layout_text;
	private ImageView image;
	private TextView name;
	private TextView price;
	/**
	 * Description blocks, where type 1 holds text and type 2 holds an image URL; null until the
	 * description is first loaded or edited.
	 */
	private ArrayList<ProductDesListItem> desData;
	/**
	 * Cached price, score and inventory; null until getCommodityPrice succeeds, which makes the
	 * next tap skip the download.
	 */
	private EditCommodityDesAndPriceBean priceBean;
	/**
	 * Specification list; when it is non-empty, the second row edits specifications instead of the
	 * price.
	 */
	private ArrayList<PSResultListItem> psli;
	/**
	 * One field per request. A field is non-null only while its request runs, which stops a second
	 * tap from starting a duplicate.
	 */
	private NetworkTask getCommoditySpecificationsDetailTask, getPriceTask, saveDesTask, savePriceTask, savePsTask,
			networkTask;
	private JobnewApplication app;

	/**
	 * Request codes that let onActivityResult tell which editor returned and which save to run.
	 */
	public static final int REQUEST_EDIT_PECIFICATIONS = 201;
	public static final int REQUEST_EDIT_PRICE = 202;
	public static final int REQUEST_EDIT_DES = 203;

	@Override
	protected int initLayout() {
		return R.layout.commodity_details;
	}

	/**
	 * Shared by all six requests: onTaskReady shows it if it is hidden, and onTaskDone dismisses
	 * it.
	 */
	private CustomProgressDialog progressDialog = null;

	@Override
	protected void initViews() {
		app = (JobnewApplication) getApplication();
		if (progressDialog == null)
			progressDialog = CustomProgressDialog.createDialog(ctx);
		topBar = (TopBar) findViewById(R.id.commodity_details_tbr);
		graphic_details_layout = findViewById(R.id.graphic_details_layout);
		pecifications_layout = findViewById(R.id.pecifications_layout);
		pecifications_layout_text = (TextView) findViewById(R.id.pecifications_layout_text);
		image = (ImageView) findViewById(R.id.img);
		name = (TextView) findViewById(R.id.name);
		price = (TextView) findViewById(R.id.price);
		data = (CommodityBean) getIntent().getSerializableExtra("data");
		// Without a commodity there is nothing to show or save, so the screen closes after the
		// toast.
		if (data == null) {
			UIUtils.toast(ctx, "数据错误", 3000);
			finish();
		}
	}

	@Override
	protected void setEvent() {
		graphic_details_layout.setOnClickListener(clickListener);
		pecifications_layout.setOnClickListener(clickListener);
		topBar.setTopBarClickListener(new TopBarClickListener() {

			@Override
			public void rightBtnClick() {

			}

			@Override
			public void leftBtnClick() {
				CommodityDetailsActivity.this.finish();
			}
		});
	}

	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.graphic_details_layout:
				// The first tap downloads the description and opens the editor from the callback;
				// later taps reuse desData without a request.
				if (desData == null){
					getCommodityDetail(data.getmId()+"");
				}else {
					Intent intent = new Intent(act, CommodityDescriptionActivity.class);
					intent.putExtra("bean", desData);
					intent.putExtra("edit", true);
					startActivityForResult(intent, REQUEST_EDIT_DES);
				}

				break;

			case R.id.pecifications_layout:
					if (psli != null && psli.size() > 0) {//有规格信息以后，就只能编辑规格了，不能编辑价格了
						Intent intent = new Intent(act, ProductSpecificationsActivity.class);
						intent.putExtra("data", psli);
						startActivityForResult(intent, REQUEST_EDIT_PECIFICATIONS);
					}else{
						// Same lazy pattern as the description: fetch once, then reuse priceBean.
						if (priceBean == null){
							getCommodityPrice(data.getmId()+"");
						}else {
							Intent intent = new Intent(act, EditCommodityPriceActivity.class);
							intent.putExtra("data", priceBean);
							startActivityForResult(intent, REQUEST_EDIT_PRICE);
						}

					}
				break;
			}
		}
	};

	@Override
	protected void process() {
		ImageLoader.getInstance().displayImage(data.getImgUrl(), image, ImageLoderUtil.getInstance().getoptions());
		name.setText(data.getName());
		price.setText(data.getPrice());
		// The specification list decides what the second row opens, so it is requested as soon as
		// the header is filled.
		getCommoditySpecificationsDetail(data.getmId() + "");
	}

	/**
	 * Asks for the description with type "detail" and expects data to be an HTML string, which is
	 * split into text and image blocks.
	 */
	private void getCommodityDetail(String mId) {
		if (networkTask == null) {
			networkTask = NetworkTask.create("https://shop.example:8081/mallApp/merchant/getMerchandiseDetail")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", mId)
					.appendBody("type", "detail");

			networkTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取商品详情==================="+result);
					SingleDataResponse<Object> rs = SingleDataResponse.parse(result, Object.class);
					// An unreadable answer or a server error is shown, and the editor stays closed.
					if (!ErrorChecker.success(act, rs, true)) {
						return;
					}
					System.out.println("html==============="+rs.data);
					// Anything other than a non-empty string leaves desData as it was before the
					// request.
					if (rs != null && rs.data instanceof String && !TextUtils.isEmpty((String)rs.data)) {
						String html = (String) rs.data;
						desData = new ArrayList<ProductDesListItem>();
						// Turns breaks back into newlines so they stay inside the text blocks;
						// this reverses getHtml, which writes each newline as "</br>".
						html = html.replaceAll("</br>", "\n");
						System.out.println("html==============="+html);
						Document doc = Jsoup.parse(html);
						// Selecting every element walks the document in order, so blocks keep
						// their order on the page. Only span and img elements become blocks, and
						// text outside a span is dropped. Example: "<span>a</span>\n\n<img
						// src='u'/>" gives [text "a", image "u"].
						Elements es = doc.select("*");
						for (Element e : es) {
							if ("span".equals(e.tagName())) {
								System.out.println("text==============="+e.text());
								// wholeText keeps the "\n" that text() would collapse to a space
								desData.add(new ProductDesListItem(1, e.wholeText()));
							} else if ("img".equals(e.tagName())) {
								// Jsoup decodes entities in attribute values, so the "&amp;" that
								// getHtml wrote for an "&" comes back as "&".
								desData.add(new ProductDesListItem(2, e.attr("src")));
							}
						}
					}

					// After a successful answer the editor opens even when the payload was empty; it
					// then gets whatever desData holds, possibly null.
					Intent intent = new Intent(act, CommodityDescriptionActivity.class);
					intent.putExtra("bean", desData);
					intent.putExtra("edit", true);
					startActivityForResult(intent, REQUEST_EDIT_DES);
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Clearing the field here lets the next tap start a new request.
					networkTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**
	 * Calls the same endpoint as getCommodityDetail but without type, and parses the answer as
	 * EditCommodityDesAndPriceBean. On success it caches the bean and opens the price editor.
	 */
	private void getCommodityPrice(String mId) {
		if (getPriceTask == null) {
			getPriceTask = NetworkTask.create("https://shop.example:8081/mallApp/merchant/getMerchandiseDetail")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", mId);

			getPriceTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取商品价格==================="+result);
					SingleDataResponse<EditCommodityDesAndPriceBean> rs = SingleDataResponse.parse(result, EditCommodityDesAndPriceBean.class);
					if (ErrorChecker.success(act, rs, true)) {
						System.out.println("rs============="+rs.data);
						priceBean = rs.data;
						Intent intent = new Intent(act, EditCommodityPriceActivity.class);
						intent.putExtra("data", priceBean);
						startActivityForResult(intent, REQUEST_EDIT_PRICE);
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					getPriceTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	// 获取商品规格
	private void getCommoditySpecificationsDetail(String mId) {
		if (getCommoditySpecificationsDetailTask == null) {
			getCommoditySpecificationsDetailTask = NetworkTask
					.create("https://shop.example:8081/mallApp/merchant/getMerchandiseSpeInfo")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", mId);

			getCommoditySpecificationsDetailTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("获取商品规格==================="+result);
					// The list goes to setData even when it is empty, and an empty list switches
					// the row to the price label.
					ListDataResponse<PSResultListItem> rs = ListDataResponse.parse(result, PSResultListItem.class);
					if (ErrorChecker.success(act, rs, true)) {
						System.out.println("rs========="+rs.data);
						setData((ArrayList<PSResultListItem>) rs.data);
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					getCommoditySpecificationsDetailTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	/**
	 * Stores the list and sets the row label; a null or empty list means the commodity is edited
	 * through its price and inventory.
	 */
	private void setData(ArrayList<PSResultListItem> list) {
		pecifications_layout.setVisibility(View.VISIBLE);
		psli = list;
		if (psli != null && psli.size() > 0) {
			pecifications_layout_text.setText("商品规格");
		}else{
			pecifications_layout_text.setText("商品价格、库存");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_EDIT_PECIFICATIONS:
			if (resultCode == RESULT_OK && data != null) {
				// The edited result replaces the cached copy before the upload, so the next tap
				// opens the editor with these values even if the save fails.
				psli = (ArrayList<PSResultListItem>) data.getSerializableExtra("bean");
				savePs();
			}
			break;
		case REQUEST_EDIT_PRICE:
			if (resultCode == RESULT_OK && data != null) {
				// Same rule as the specification result: the edited bean becomes the cache before
				// it is uploaded.
				priceBean = (EditCommodityDesAndPriceBean) data.getSerializableExtra("data");
				savePrice();
			}
			break;
		case REQUEST_EDIT_DES:
			if (resultCode == RESULT_OK && data != null) {
				// Same rule again: the returned blocks replace desData before saveDes builds the
				// HTML from them.
				desData = (ArrayList<ProductDesListItem>) data.getSerializableExtra("bean");
				saveDes();
			}
			break;
		}
	}

	/**
	 * Rebuilds the description HTML from desData in order, putting two breaks after each block.
	 * Blocks of any other type are skipped, and a null or empty desData gives an empty string.
	 */
	private String getHtml() {
		String desHtml = "";
		if (desData != null) {
			for (int i = 0; i < desData.size(); i++) {
				if (desData.get(i).type == 1) {
					// Text is HTML-encoded before newlines become "</br>", so user text cannot add
					// tags while the inserted breaks stay raw. Example: "a<b\nc" becomes
					// "<span>a&lt;b</br>c</span></br></br>".
					desHtml += "<span>"+ TextUtils.htmlEncode(desData.get(i).value).replaceAll("\n", "</br>") +"</span></br></br>";
				} else if (desData.get(i).type == 2) {
					// The URL is encoded so a quote cannot end the single-quoted src attribute;
					// for example "a'b" is written as "a&#39;b".
					desHtml += "<img src='" + TextUtils.htmlEncode(desData.get(i).value) + "'/></br></br>";
				}
			}
		}
		return desHtml;
	}

	private void savePs() {
		if (savePsTask == null) {
			// Copies id into msId and datilsIds into ids on each item, so the JSON carries both
			// names; this changes the items in psli in place.
			for (PSResultListItem item : psli){
				item.msId = item.id;
				item.ids = item.datilsIds;
			}
			System.out.println("new GsonBuilder().create().toJson(psli)==="+new GsonBuilder().create().toJson(psli));
			// Sends the whole list as one Gson-serialized JSON string under specificationsJson to
			// modifyMerchandise.
			savePsTask = NetworkTask.create("https://shop.example:8081/mallApp/merchant/modifyMerchandise")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", data.getmId()+"")
					.appendBody("specificationsJson", new GsonBuilder().create().toJson(psli));
			System.out.println("打印编辑规格传的json内容=="+new GsonBuilder().create().toJson(psli));
			savePsTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("保存规格==================="+result);
					Response rs = Response.parse(result);
					if (ErrorChecker.success(act, rs, true)) {
						sendBroadcast(new Intent("REFRESH_COMMODITY_LIST"));//刷新列表
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					savePsTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	private void savePrice() {
		if (savePriceTask == null) {
			// Each value is appended to "" to turn it into text, so numbers are sent in their Java
			// string form.
			savePriceTask = NetworkTask.create("https://shop.example:8081/mallApp/merchant/saveMerchandise")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", data.getmId()+"")
					.appendBody("price",  priceBean.price+"")
					.appendBody("score", priceBean.score+"")
					.appendBody("inventory", priceBean.inventory+"");
			savePriceTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("保存价格相关==================="+result);
					Response rs = Response.parse(result);
					if (ErrorChecker.success(act, rs, true)) {
						sendBroadcast(new Intent("REFRESH_COMMODITY_LIST"));//刷新列表
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					savePriceTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

	private void saveDes() {
		if (saveDesTask == null) {
			// Uses the same save endpoint as savePrice but sends type "detail" and the HTML from
			// getHtml instead of the price fields.
			saveDesTask = NetworkTask.create("https://shop.example:8081/mallApp/merchant/saveMerchandise")
					.appendBody("userId", app.info.getId())
					.appendBody("token", app.info.getToken())
					.appendBody("mId", data.getmId()+"")
					.appendBody("type", "detail")
					.appendBody("description", getHtml());
			saveDesTask.doGet(new NetworkTaskListener() {

				@Override
				public void onTaskSuccess(NetworkTask task, String result) {
					System.out.println("保存图文详情=================="+result);
					Response rs = Response.parse(result);
					if (ErrorChecker.success(act, rs, true)) {
						sendBroadcast(new Intent("REFRESH_COMMODITY_LIST"));//刷新列表
					}
				}

				@Override
				public void onTaskReady(NetworkTask task) {
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}

				@Override
				public void onTaskError(NetworkTask task, String message) {
					UIUtils.toast(ctx, message, 2000);
				}

				@Override
				public void onTaskDone(NetworkTask task) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					saveDesTask = null;

				}

				@Override
				public void onTaskCanceled(NetworkTask task) {

				}
			});
		}
	}

}
