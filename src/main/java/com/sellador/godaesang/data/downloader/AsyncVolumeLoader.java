/*
 * Downloads the cover image (mItemCover) of each volume in a list into a folder keyed by that
 * volume's mWID and mVID. doInBackground fetches the covers in order through _download. Each
 * success is published as the volume's mVID parsed to an int, not as its list position, so the
 * UI-thread listener identifies volumes by ID. The loop bound rechecks the live size of the list
 * on every pass. onPostExecute reports the end of a run that was not cancelled.
 */
package com.sellador.godaesang.data.downloader;

import android.os.AsyncTask;

import com.sellador.godaesang.data.FileFactory;
import com.sellador.godaesang.data.item.ItemImage;
import com.sellador.godaesang.data.item.ItemVolume;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class AsyncVolumeLoader extends AsyncTask<Void, Integer, Integer> {

	private final int SIZE_BYTE_BUFFER = 8 * 1024; // 8KB

	/**
	 * onLoadDone receives a volume ID parsed from mVID, not a list index.
	 */
	public interface OnLoadListener {
		public void onLoadDone(int vid);

		public void onLoadComplete();
	}

	private FileFactory mFileFactory;
	private ArrayList<ItemVolume> mVolumes;
	private OnLoadListener mListener;

	public AsyncVolumeLoader(ArrayList<ItemVolume> volumes,
			OnLoadListener listener) {
		mFileFactory = FileFactory.getInstance();
		mVolumes = volumes;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Returns the number of volumes attempted, which can fall below the starting size. For
	 * example, with 5 volumes where 2 are removed after 3 have been handled, the loop stops and
	 * returns 3.
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		int _idx = 0;
		int _size = mVolumes.size();
		boolean _success;
		ItemVolume _volume;
		// The list may shrink meanwhile (a bookmark deleted on the UI thread), so its size is read again.
		while (_idx < _size && _idx < mVolumes.size()) {
			if (isCancelled()) {
				break;
			}
			_volume = mVolumes.get(_idx);
			_success = _download(_volume);
			if (_success) {
				// mVID must parse as an int. A non-numeric value throws NumberFormatException, and
				// nothing in this method catches it.
				publishProgress(Integer.parseInt(_volume.mVID));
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
	 * A volume whose cover file already exists under its wid/vid folder counts as a success at
	 * once, so running the task again only fetches the missing covers.
	 */
	private boolean _download(ItemVolume volume) {
		boolean _success = false;
		String _wid = volume.mWID;
		String _vid = volume.mVID;
		ItemImage _cover = volume.mItemCover;
		String _name = _cover.getFileName();
		String _name_tmp = _name + ".tmp";

		if (mFileFactory.isFile(_wid, _vid, _name)) {
			_success = true;
		} else {
			mFileFactory.make(_wid, _vid);
			HttpURLConnection _conn = null;
			InputStream _is = null;
			FileOutputStream _fos = null;
			try {
				URL _url = new URL(_cover.mUrl);
				File _file_tmp = new File(mFileFactory.getFilePath(_wid, _vid,
						_name_tmp));
				File _file = new File(mFileFactory.getFilePath(_wid, _vid,
						_name));
				_conn = (HttpURLConnection) _url.openConnection();
				_conn.connect();
				_is = _conn.getInputStream();
				_fos = new FileOutputStream(_file_tmp, false);
				byte[] _buffer = new byte[SIZE_BYTE_BUFFER];
				int _nbyte;
				// The loop ends only when read returns -1. Only after that is the temp file
				// renamed and success set, so an interrupted transfer never leaves a file under
				// the final name.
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
