/*
 * Downloads each image of a list on a background thread into files placed by the shared
 * FileFactory, and skips any image whose file already exists. doInBackground walks the list in
 * order and calls _download for each image. Each success goes through publishProgress, which
 * AsyncTask delivers to onProgressUpdate on the UI thread, so the listener receives the list index
 * there. When the loop ends without cancellation, onPostExecute tells the listener the batch is
 * over. Each download streams into a ".tmp" file and is renamed to the final name only after the
 * stream ends.
 */
package com.sellador.godaesang.data.downloader;

import android.os.AsyncTask;

import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AsyncFileLoader extends AsyncTask<Void, Integer, Integer> {

	private final int SIZE_BYTE_BUFFER = 256 * 1024; // 256KB

	/**
	 * Both callbacks run on the UI thread. onLoadDone receives the position in the image list.
	 * onLoadComplete does not fire after a cancel, because AsyncTask then calls onCancelled
	 * instead of onPostExecute.
	 */
	public interface OnLoadListener {
		public void onLoadDone(int idx);

		public void onLoadComplete();
	}

	private FileFactory mFileFactory;
	private ArrayList<ItemImage> mImages;
	private OnLoadListener mListener;

	public AsyncFileLoader(ArrayList<ItemImage> images, OnLoadListener listener) {
		mFileFactory = FileFactory.getInstance();
		mImages = images;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns how many images were attempted: with 4 images and no cancel it returns 4. A failed
	 * download is passed over without a progress call, and the loop goes on to the next image.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		int _idx = 0;
		int _size = mImages.size();
		boolean _success;
		while (_idx < _size) {
			if (isCancelled()) {
				break;
			}
			_success = _download(mImages.get(_idx));
			if (_success) {
				publishProgress(_idx);
			}
			++_idx;
		}
		return _idx;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) {
			mListener.onLoadComplete();
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mListener != null) {
			mListener.onLoadDone(values[0]);
		}
		super.onProgressUpdate(values);
	}

	/**
	 * Returns true if the file was already present or the transfer reached end of stream. Returns
	 * false on a cancel or on any exception.
	 */
	private boolean _download(ItemImage image) {
		boolean _success = false;
		String _name = image.getFileName();
		String _name_tmp = _name + ".tmp";
		if (mFileFactory.isFile(_name)) {
			_success = true;
		} else {
			mFileFactory.make();
			HttpURLConnection _conn = null;
			InputStream _is = null;
			FileOutputStream _fos = null;
			try {
				URL _url = new URL(image.mUrl);
				File _file_tmp = new File(mFileFactory.getFilePath(_name_tmp));
				File _file = new File(mFileFactory.getFilePath(_name));
				_conn = (HttpURLConnection) _url.openConnection();
				_conn.connect();
				_is = _conn.getInputStream();
				_fos = new FileOutputStream(_file_tmp, false);
				byte[] _buffer = new byte[SIZE_BYTE_BUFFER];
				int _nbyte;
				while (true) {
					if (isCancelled()) {
						_conn.disconnect();
						_is.close();
						_fos.close();
						return _success;
					}
					_nbyte = _is.read(_buffer, 0, SIZE_BYTE_BUFFER);
					if (_nbyte > 0) {
						_fos.write(_buffer, 0, _nbyte);
					}
					if (-1 < _nbyte) {
					} else {
						break;
					}
				}
				_conn.disconnect();
				_is.close();
				_fos.flush();
				_fos.close();
				_file_tmp.renameTo(_file);
				_success = true;
			} catch (Exception e) {
				e.printStackTrace();
				try {
					if (_conn != null) _conn.disconnect();
					if (_is != null) _is.close();
					if (_fos != null) _fos.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		return _success;
	}
}
