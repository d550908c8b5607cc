package com.allevia.quran;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.TlsVersion;

/**
 * Downloads one image from a URL with OkHttp on a background thread and, back on the UI thread,
 * shows it stretched to fill the given ImageView. A new client is built for each task, and on API
 * levels below 22 that client is set up for TLS 1.2. Every failure is swallowed: a null bitmap
 * simply leaves the view unchanged.
 */
public final class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final String url;
    private final ImageView imageView;

    public ImageLoadTask(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
		// Any exception, such as a malformed URL, a network error or a missing body, leaves bitmap
		// null. decodeStream also returns null for data it cannot decode. The response is closed
		// only when no exception occurs.
		Bitmap bitmap = null;
		try{
			OkHttpClient client = getNewHttpClient();
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(new URL(url));
			Request request = requestBuilder.build();
			Response response = client.newCall(request).execute();
			ResponseBody body = response.body();
			okio.BufferedSource source = body.source();
			java.io.InputStream inputStream = source.inputStream();
			bitmap = BitmapFactory.decodeStream(inputStream);
			response.close();
		}catch(Exception urlException){
		}
        return bitmap;
    }

	private OkHttpClient getNewHttpClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.followRedirects(true);
		builder.followSslRedirects(true);
		builder.retryOnConnectionFailure(true);
		// In OkHttp a value of 0 means no timeout, so a stalled connect, write or read can block
		// this background task indefinitely.
		builder.connectTimeout(0, TimeUnit.SECONDS);
		builder.writeTimeout(0, TimeUnit.SECONDS);
		builder.readTimeout(0, TimeUnit.SECONDS);
		// on older API levels configure the client to use TLS 1.2
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
			try {
				SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
				sslContext.init(null, null, null);
				Tls12SocketFactory socketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
				builder.sslSocketFactory(socketFactory);
				ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
				TlsVersion tlsVersion = TlsVersion.TLS_1_2;
				specBuilder.tlsVersions(tlsVersion);
				ConnectionSpec connectionSpec = specBuilder.build();
				
				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(connectionSpec );
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);

				builder.connectionSpecs(specs);

			} catch (Exception exc) {
			}
		}
		OkHttpClient client = builder.build();
		return client;
	}

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
		// A null bitmap leaves the view unchanged. FIT_XY stretches the image to the view's bounds
		// without keeping its aspect ratio.
		if(bitmap!=null){
			try{
				imageView.setImageBitmap(bitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}catch(Exception ee){
			}
		}
    }
}
