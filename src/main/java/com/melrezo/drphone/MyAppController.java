/*
 * Prepares the process before any screen runs. It enables multidex as soon as a base context is
 * attached, then in onCreate keeps a static reference to itself and fills AppConstants.values, the
 * index-addressed string table that the fragments and adapters read. Readers depend on fixed
 * positions, so a value must keep its index, or every reader of that index changes with it.
 */
package com.melrezo.drphone;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

public class MyAppController extends Application {

	/**
	 * Null until onCreate runs, then set once per process to the running Application.
	 */
	private static MyAppController sInstance;

	public MyAppController() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so the base context exists, and before onCreate so classes in secondary
		// dex files can load when the rest of startup needs them.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		// shared string table: server endpoints, request keys and JSON field names
		AppConstants.values = new String[100];
		// Request URLs are built by joining 0, 1 and a script path; for example 0 + 1 + 5 gives
		// the base followed by "/shop-api/get-mobile-json.php".
		AppConstants.values[0] = "http://apps.repairshop.example";
		AppConstants.values[1] = "/shop-api";
		AppConstants.values[2] = "/signin.php";
		AppConstants.values[3] = "/reset-password.php";
		AppConstants.values[4] = "/signup.php";
		AppConstants.values[5] = "/get-mobile-json.php";
		// Entries 6 and 8 go together as the form field and value sent by the news, product and
		// service requests; field 7 carries the data set name, such as 21 for news, 29 for
		// services or 37 for product types.
		AppConstants.values[6] = "key";
		AppConstants.values[7] = "filename";
		AppConstants.values[8] = "YOUR_API_KEY";
		AppConstants.values[9] = "app-option";
		AppConstants.values[10] = "first_name";
		AppConstants.values[11] = "last_name";
		AppConstants.values[12] = "email";
		AppConstants.values[13] = "username";
		AppConstants.values[14] = "password";
		AppConstants.values[15] = "device_id";
		AppConstants.values[16] = "phone";
		AppConstants.values[17] = "user_data.txt";
		AppConstants.values[18] = "home";
		AppConstants.values[19] = "slide";
		AppConstants.values[20] = "products";
		AppConstants.values[21] = "news";
		AppConstants.values[22] = "image";
		AppConstants.values[23] = "256";
		AppConstants.values[24] = "512";
		AppConstants.values[25] = "720";
		AppConstants.values[26] = "id";
		AppConstants.values[27] = "title";
		AppConstants.values[28] = "YOUR_SECRET_KEY";
		AppConstants.values[29] = "services";
		AppConstants.values[30] = "gallery";
		AppConstants.values[31] = "desc";
		AppConstants.values[32] = "advertisement";
		AppConstants.values[33] = "ads";
		AppConstants.values[34] = "ads_bottom";
		AppConstants.values[35] = "ads_top";
		AppConstants.values[36] = "price";
		AppConstants.values[37] = "products-types";
		AppConstants.values[38] = "types";
		AppConstants.values[39] = "maintenance";
		AppConstants.values[40] = "status";
		AppConstants.values[41] = "update";
		AppConstants.values[42] = "android";
		AppConstants.values[43] = "/products.php";
		// Keys 38, 44 and 45 name the three arrays expected in the product-types reply.
		AppConstants.values[44] = "brands";
		AppConstants.values[45] = "cate";
		AppConstants.values[46] = "type";
		AppConstants.values[47] = "brand";
		AppConstants.values[48] = "offset";
		AppConstants.values[49] = "related";
		AppConstants.values[50] = "/related-products.php";
		AppConstants.values[51] = "date";
		AppConstants.values[52] = "url";
		AppConstants.values[53] = "content";
		AppConstants.values[54] = "video-gallery";
		AppConstants.values[55] = "video_gallery";
		AppConstants.values[56] = "find-us";
		AppConstants.values[57] = "find_us";
		AppConstants.values[58] = "lat";
		AppConstants.values[59] = "lng";
		AppConstants.values[60] = "address";
		AppConstants.values[61] = "time";
		AppConstants.values[62] = "youtubeid";
		AppConstants.values[63] = "share";
		AppConstants.values[64] = "about-us";
		AppConstants.values[65] = "/find-us.php";
		AppConstants.values[66] = "about_us";
		AppConstants.values[67] = "our_process";
		AppConstants.values[68] = "/service-receipt.php";
		AppConstants.values[69] = "contact-us";
		AppConstants.values[70] = "invoice_id";
		AppConstants.values[71] = "product_name";
		AppConstants.values[72] = "invoice_date";
		AppConstants.values[73] = "tracking";
		AppConstants.values[74] = "remark";
		AppConstants.values[75] = "note";
		AppConstants.values[76] = "token.txt";
		AppConstants.values[77] = "customer_service";
		AppConstants.values[78] = "/change-password.php";
		AppConstants.values[79] = "old_password";
		AppConstants.values[80] = "new_password";
		AppConstants.values[81] = "nid";
		AppConstants.values[82] = "send_nid.txt";
		AppConstants.values[83] = "/register-notification.php";
		AppConstants.values[84] = "count";
		AppConstants.values[85] = "/notifications-history-detail.php";
		AppConstants.values[86] = "/notifications-history.php";
		AppConstants.values[87] = "invoice";
		AppConstants.values[88] = "promotion";
		AppConstants.values[89] = "notification";
		AppConstants.values[90] = "128";
		AppConstants.values[91] = "all";
		AppConstants.values[92] = "read";
		AppConstants.values[93] = "/read-notification.php";
		AppConstants.values[94] = "wpid";
		AppConstants.values[95] = "repair_end";
		AppConstants.values[96] = "https://maps.googleapis.com";
	}
}
