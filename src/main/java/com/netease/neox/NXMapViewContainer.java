/*
 * Connects an external engine's map surface to the AMap SDK map held by the UnityGLRenderer
 * singleton. It configures that map, runs an NXAMapGLThread that renders into a given texture id,
 * and turns camera, circle, building-overlay and coordinate requests into AMap calls. Touch input
 * arrives on two paths, and both end in UnityGLRenderer.onTouch. onMotionEvent receives packed
 * pointer arrays and keeps only pointers that went down inside the offset/size rectangle. The
 * mapTouches* methods take one finger call at a time and build one- and two-pointer MotionEvents
 * from them. uninitialize nulls m_amap, after which the methods that check it do nothing or return
 * empty, null or 0. Latitude/longitude inputs are treated as GPS coordinates and converted before
 * reaching the map.
 */
package com.netease.neox;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.ConditionVariable;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.CancelableCallback;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.CoordinateConverter.CoordType;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.UnityGLRenderer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.BuildingOverlayManager;
import com.amap.api.maps.model.BuildingOverlayOptions;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapProjection;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

public class NXMapViewContainer {
	
	public static final int ACTION_DOWN = MotionEvent.ACTION_DOWN;
	public static final int ACTION_UP = MotionEvent.ACTION_UP;
	public static final int ACTION_MOVE = MotionEvent.ACTION_MOVE;
	
	// for mapCoords
	private static final int PC_ORIENTATION = 0;
	private static final int PC_PRESSURE = 1;
	private static final int PC_SIZE = 2;
	private static final int PC_TOOLMAJOR = 3;
	private static final int PC_TOOLMINOR = 4;
	private static final int PC_TOUCHMAJOR = 5;
	private static final int PC_TOUCHMINOR = 6;
	private static final int PC_X = 7;
	private static final int PC_Y = 8;
	/**
	 * Stride of mapCoords: each pointer owns 9 consecutive floats, and a field sits at pointer *
	 * PC_ITEM_COUNT + PC_*, so pointer 2's y is at 2 * 9 + 8 = 26.
	 */
	private static final int PC_ITEM_COUNT = 9;
	
	// for mapProperties
	private static final int PP_ID = 0;
	private static final int PP_TOOLTYPE = 1;
	/**
	 * Stride of mapProperties: each pointer owns 2 ints, so pointer 1's tool type is at 1 * 2 + 1
	 * = 3.
	 */
	private static final int PP_ITEM_COUNT = 2;

	// 渲染线程
	private NXAMapGLThread m_thread;
	/**
	 * Handed to every render thread built by startContextThread.
	 */
	private int m_textureId;
	/**
	 * Top-left corner of the map rectangle in the caller's touch coordinates; onMotionEvent
	 * rejects downs outside it and subtracts it from every forwarded coordinate.
	 */
	private float m_offsetX = 0.0f;
	private float m_offsetY = 0.0f;
	/**
	 * The size is kept even while no thread exists, so startContextThread starts the thread with
	 * the latest value; m_height is also used to flip y in locationToPixel and pixelToLocation.
	 */
	private int m_width = 512;
	private int m_height = 512;
	/**
	 * Next circle id; it starts at 1 because addCircle returns 0 to mean nothing was added, and
	 * uninitialize does not reset it.
	 */
	protected int m_id = 1;
	/**
	 * Circles by the id addCircle returned; removeCircle and moveCircle look them up here.
	 */
	private SparseArray<Circle> m_circles = new SparseArray<Circle>();
	/**
	 * Ratio between caller pixels and map screen pixels, applied in locationToPixel and undone in
	 * pixelToLocation.
	 */
	protected float m_adaptScale = 1.0f;

	// 拿来做线程同步用
	private ConditionVariable m_ready = null;
	private AMap m_amap = null;
	private BuildingOverlayManager m_buildingOverlayManager = null;
	/**
	 * Ids of pointers whose down landed inside the rectangle; the set lives across events until
	 * their up or a cancel.
	 */
	private HashSet<Integer> m_valid_pointers = new HashSet<Integer>();
	/**
	 * Position of the first finger, kept so the second finger's began call can send both to
	 * touchTwo.
	 */
	private float[] m_startPos = new float[2];
	/**
	 * Fingers currently down on the mapTouches* path, raised on began and lowered on ended, never
	 * below 0.
	 */
	private int m_fingerCount = 0;
	/**
	 * Time of the last forwarded move, used to throttle mapTouchesMoved.
	 */
	private long m_prevMoveMillis = 0;
	/**
	 * Position given when one of two fingers ended; m_twoFingerEnded marks it as waiting to be
	 * paired with the next end.
	 */
	private float[] m_endPos = new float[2];
	private boolean m_twoFingerEnded = false;
	/**
	 * Reused by getMapCenter for every call instead of allocating a new point.
	 */
	private IPoint curCenterIPoint = new IPoint();
	
	/**
	 * Reused by getOpenGLWorldPos as the output point of lonlat2Geo.
	 */
	private IPoint positionIpoint = new IPoint();

	float[] mvp = new float[16];

	// 程序控制渲染中断
	private AtomicBoolean m_shouldRender;
	/**
	 * Used for coordinate converters and passed to each render thread.
	 */
	protected Context m_context;

	/**
	 * Sets up the shared map: enables rotate, tilt, zoom and scroll gestures plus the compass,
	 * hides zoom controls, buildings and labels, and moves the camera to a default position. The
	 * render thread is not started here; startContextThread does that.
	 */
	@SuppressLint("NewApi")
	public NXMapViewContainer(Context context, int textureId) {
		UnityGLRenderer.getInstance().setContext(context.getApplicationContext());
		m_amap = UnityGLRenderer.getInstance().getMap();
		m_context = context;
		m_textureId = textureId;
		m_fingerCount = 0;
		UiSettings us = m_amap.getUiSettings();
		us.setRotateGesturesEnabled(true);
		us.setTiltGesturesEnabled(true);
		us.setZoomGesturesEnabled(true);
		us.setScrollGesturesEnabled(true);
		us.setZoomControlsEnabled(false);
		us.setCompassEnabled(true);

		m_amap.showBuildings(false);
		m_amap.showMapText(false);

		// 设定默认位置
		LatLng latLng = new LatLng(23.12622703, 113.37332323);
		// Starts two levels below the deepest zoom, e.g. maximum 20 gives 18.
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, m_amap.getMaxZoomLevel() - 2);
		m_amap.moveCamera(update);

		m_shouldRender = new AtomicBoolean(true);
		m_buildingOverlayManager = m_amap.getBuildingOverlayManager();
	}
	
	/**
	 * Null or empty paths are skipped and leave the current setting in place, but custom styling
	 * is switched on in every case.
	 */
	public void setTextureInfo(String stylePath, String resourcePath, String skyPath) {
		if (stylePath != null && stylePath.length() > 0) {
			m_amap.setCustomMapStylePath(stylePath);
		}
		if (resourcePath != null && resourcePath.length() > 0) {
			m_amap.setCustomTextureResourcePath(resourcePath);
		}
		if (skyPath != null && skyPath.length() > 0) {
			m_amap.setCustomSkyDayResourcePath(skyPath);
		}
		m_amap.setMapCustomEnable(true);
	}

	public void startContextThread() {
		// A fresh flag per thread, so destroy's set(false) reaches only the thread built here.
		m_shouldRender = new AtomicBoolean(true);
		
		// 初始化渲染线程
		m_ready = new ConditionVariable();
		// Cleared first so setSize, updateExternal, onPause and onResume skip the thread while it
		// is still starting.
		m_thread = null;
		final NXAMapGLThread thread = new NXAMapGLThread(m_context, m_ready, m_textureId, m_width, m_height, m_shouldRender);
		try {
		    // Closing first makes block() wait until the condition is opened again; the new thread
		    // is given m_ready for that. m_thread is set only after the wait, so callers see null
		    // until then.
		    m_ready.close();
		    thread.start();
		    m_ready.block();
		    m_ready = null;
		    // Re-applies the size in case setSize changed it while the thread was starting.
		    thread.setSize(m_width, m_height);
		    m_thread = thread;
		} 
		catch (IllegalThreadStateException iex) {
		    iex.printStackTrace();
		}
	}

	/**
	 * Drops the map references, so methods that check m_amap become no-ops. Ids issued by
	 * addCircle stop resolving in removeCircle and moveCircle, and later ids keep counting from
	 * m_id.
	 */
	public void uninitialize() {
		m_buildingOverlayManager = null;
		m_amap = null;
		m_fingerCount = 0;
		m_circles.clear();
	}

	/**
	 * Clears the render flag first so the thread's loop can end, and join waits for that. cleanUp
	 * runs only after the join, even if the join was interrupted.
	 */
	void destroy() {
		m_shouldRender.set(false);
		if (m_thread != null) {
			try {
				m_thread.join();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			m_thread.cleanUp();
			m_thread = null;
		}
	}

	/**
	 * Resumes the shared renderer and then this thread's rendering, if a thread exists.
	 */
	void onResume() {
		UnityGLRenderer.getInstance().onResume();
		if (m_thread != null) {
			m_thread.resumeRender();
		}
	}

	void onPause() {
		UnityGLRenderer.getInstance().onPause();
		if (m_thread != null) {
			m_thread.pauseRender();
		}
	}

	void onDestroy() {
		UnityGLRenderer.getInstance().onDestroy();
	}

	/**
	 * Takes effect on the next onMotionEvent; the mapTouches* path does not use the offset.
	 */
	public void setOffset(float x, float y) {
		m_offsetX = x;
		m_offsetY = y;
	}

	public float[] getOffset() {
		float[] result = new float[2];
		result[0] = m_offsetX;
		result[1] = m_offsetY;
		return result;
	}

	public void setSize(int w, int h) {
		m_width = w;
		m_height = h;
		if (m_thread != null) {
			m_thread.setSize(w, h);
		}
	}

	public int[] getSize() {
		int[] result = new int[2];
		result[0] = m_width;
		result[1] = m_height;
		return result;
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	public double getZoom() {
		return m_amap.getCameraPosition().zoom;
	}

	/**
	 * Keeps the current tilt and resets the bearing to 0. zoom is the map zoom level, and an
	 * animated change takes 300 ms, with its finish and cancel ignored.
	 */
	public void setZoom(float zoom, float lat, float lng, final boolean animate) {
		if (m_amap != null) {
			float prevTilt = m_amap.getCameraPosition().tilt;

			// The input is GPS; the converter turns it into the map's own coordinate system before
			// the camera uses it.
			LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng)).convert();

			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(pos, zoom, prevTilt, 0));

			if (animate) {
				int milliseconds = 300;
				m_amap.animateCamera(cameraUpdate, milliseconds, new CancelableCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
			} else {
				m_amap.moveCamera(cameraUpdate);
			}
		}
	}

	public double getMaxZoom() {
		return m_amap.getMaxZoomLevel();
	}

	public double getMinZoom() {
		return m_amap.getMinZoomLevel();
	}

	public void updateExternal() {
		if (m_thread != null) {
			this.m_thread.updateExternal();
		}
	}

	/**
	 * Keeps the target, zoom and bearing and changes only the tilt.
	 */
	public void setPitch(float angle, boolean animate, float duration) {
		if (m_amap != null) {
			CameraPosition prevPosition = m_amap.getCameraPosition();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(prevPosition.target, prevPosition.zoom, angle, prevPosition.bearing));
			if (animate) {
				// duration is in milliseconds, and completion or cancellation is ignored.
				m_amap.animateCamera(cameraUpdate, (long) duration, new CancelableCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
			} else {
				m_amap.moveCamera(cameraUpdate);
			}
		}
	}

	public float getPitch() {
		return m_amap != null ? m_amap.getCameraPosition().tilt : 0;
	}

	/**
	 * fillColor holds "r,g,b" components in 0..1 and fillOpacity the alpha; they become an ARGB
	 * int. Components past the third are ignored, and the method returns 0 when there is no map or
	 * fewer than three components.
	 */
	public int addCircle(float lat, float lng, float radius, String fillColor, float fillOpacity) {
		int id = 0;
		if (m_amap != null) {
			String[] fillColorArray = fillColor.split(",");
			if (fillColorArray.length < 3) {
				return 0;
			}
			String fillColorHexStr = "";
			// Each channel becomes two hex digits. Example: opacity 0.5 and "1,0.5,0" give
			// 127→"7f", 255→"ff", 127→"7f", 0→"00", so "7fff7f00"; & 0xFF keeps out-of-range
			// values to two digits.
			int fillOpacityInt255 = (int) (fillOpacity * 0xFF);
			String fillOpacityHex = String.format("%02x", fillOpacityInt255 & 0xFF);
			fillColorHexStr += fillOpacityHex;
			for (int i = 0; i < 3; ++i) {
				String aColorStr = fillColorArray[i];
				float aColor = Float.parseFloat(aColorStr);
				int aColorInt255 = (int) (aColor * 0xFF);
				String aColorHex = String.format("%02x", aColorInt255 & 0xFF);
				fillColorHexStr += aColorHex;
			}
			// Parsed as long because values such as "ff000000" exceed int's range; the cast keeps
			// the 32 ARGB bits.
			int fillColorInt = (int) Long.parseLong(fillColorHexStr, 16);
			LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng)).convert();

			// Stroke width 0 draws only the fill; the radius is truncated to a whole number.
			CircleOptions options = new CircleOptions().center(pos).fillColor(fillColorInt).radius((int) radius).strokeWidth(0.0f);
			id = m_id;
			m_id++;
			Circle circle = m_amap.addCircle(options);
			m_circles.put(id, circle);
		}
		return id;
	}

	/**
	 * Unknown ids are ignored; it works without a map because the circle is reached through
	 * m_circles.
	 */
	public void removeCircle(int circleId) {
		Circle circle = m_circles.get(circleId);
		if (circle != null) {
			circle.remove();
			m_circles.remove(circleId);
		}
	}

	public void moveCircle(int circleId, float lat, float lng) {
		if (m_amap != null) {
			Circle circle = m_circles.get(circleId);
			if (circle != null) {
				LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng)).convert();
				circle.setCenter(pos);
			}
		}
	}

	/**
	 * Fills vertex[0] and texture[0] as out parameters from a file of big-endian floats. The
	 * layout is a count N, N vertex values, a count M and M texture values. Example: 3,a,b,c,2,d,e
	 * gives vertex {a,b,c} and texture {d,e}. Read errors are printed, and the arrays keep
	 * whatever was filled.
	 */
	public static void readBuildingData(Context context, float[][] vertex, float[][] texture, String objFile) {
		FileInputStream is = null;
		ByteArrayInputStream bas = null;
		DataInputStream ds = null;
		try {
			is = new FileInputStream(objFile);

			bas = null;
			byte[] buffer = new byte[is.available()];
			is.read(buffer);
			bas = new ByteArrayInputStream(buffer);
			ds = new DataInputStream(bas);
			int fileReadCounter = 0;
			int fileReadIndex = 0;
			boolean isVertex = false;
			boolean isTexture = false;
			int size = -1;
			while (ds.available() > 0) {
				float value = ds.readFloat();
				if (fileReadIndex == 0) {
					size = (int) value;
					vertex[0] = new float[size];
					isVertex = true;
					isTexture = false;
					fileReadCounter = 0;
				} else if (fileReadCounter == size) {
					size = (int) value;
					texture[0] = new float[size];
					isVertex = false;
					isTexture = true;
					fileReadCounter = 0;
				} else if (isVertex) {
					vertex[0][fileReadCounter] = value;
					++fileReadCounter;
				} else if (isTexture) {
					texture[0][fileReadCounter] = value;
					++fileReadCounter;
				}
				++fileReadIndex;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (bas != null) {
				try {
					bas.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (ds != null) {
				try {
					ds.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Spreads model indices evenly over totalCount. With 100 total and 4 models, the gap is 25 and
	 * indices 0..3 map to 0, 25, 50, 75. It is only called inside the loop over nameList, so
	 * modelCount is at least 1 there.
	 */
	private int changeIndex(int index, int modelCount, int totalCount) {
		float gap = (float) totalCount / modelCount;
		return (int) (index * gap);
	}

	/**
	 * nameStr is a comma list of "obj&png" or "obj&png&minLevel" entries. parts[1] is read for
	 * every entry, so each entry needs at least one "&". The overlay is enabled on the calling
	 * thread, and the files are loaded on a new thread. Each entry's model is read from path +
	 * obj, its texture from path + png + ".png", and its weight comes from changeIndex.
	 */
	public void enableCustomBuilding(final String path, String nameStr, final int totalCount, int maxBuildingArea) {
		final String[] nameList = nameStr.split(",");
		final int modelCount = nameList.length;
		m_buildingOverlayManager.setMaxBuildingArea(maxBuildingArea);
		m_buildingOverlayManager.setBuildingOverlayEnable(true);
		Thread buildingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 0;
				Dictionary<String,BitmapDescriptor> pngToBd= new Hashtable<String,BitmapDescriptor>();
				for (String name : nameList) {
					// Checked per entry, so once uninitialize nulls the map, the remaining entries
					// are skipped.
					if (m_amap != null) {
						int weight = changeIndex(i++, modelCount, totalCount);
						float[][] vertexList = {
							new float[0]
						};
						float[][] textureList = {
							new float[0]
						};
						
						String[] parts = name.split("&");
						String objName = parts[0];
						String pngName = parts[1];
						// Entries without a third part show from zoom level 1.
						int minShowLevel = 1;
						if (parts.length > 2) {
							minShowLevel = Integer.parseInt(parts[2]);
						}
						readBuildingData(m_context, vertexList, textureList, path + objName);
						
						// Entries naming the same png share one descriptor, so each texture file
						// is loaded once per call.
						BitmapDescriptor bitmapDescriptor = pngToBd.get(pngName);
						if (bitmapDescriptor == null) {
							bitmapDescriptor = BitmapDescriptorFactory.fromPath(path + pngName + ".png");
							pngToBd.put(pngName, bitmapDescriptor);
						}
						
						BuildingOverlayOptions overlayOptions = new BuildingOverlayOptions(vertexList[0], textureList[0]);
						overlayOptions.setWeight(weight);
						overlayOptions.setTexture(bitmapDescriptor);
						overlayOptions.setMinShowZoomLevel(minShowLevel);
						if (m_buildingOverlayManager != null) {
							m_buildingOverlayManager.appendBuindingOverlay(overlayOptions);
						}
						if (m_amap == null) {
							vertexList = null;
						}
					}
				}
			}
		});
		buildingThread.start();
	}

	/**
	 * Corners of the visible region in the map's coordinate system, with no GPS conversion back; 0
	 * when there is no map.
	 */
	public float getLatLngBoundsNorth() {
		return m_amap != null ? (float) m_amap.getProjection().getVisibleRegion().latLngBounds.northeast.latitude : 0;
	}

	public float getLatLngBoundsEast() {
		return m_amap != null ? (float) m_amap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude : 0;
		
	}

	public float getLatLngBoundsSouth() {
		return m_amap != null ? (float) m_amap.getProjection().getVisibleRegion().latLngBounds.southwest.latitude : 0;
	}

	public float getLatLngBoundsWest() {
		return m_amap != null ? (float) m_amap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude : 0;
		
	}

	/**
	 * altitude is passed as the camera zoom level and pitch as the tilt, and the bearing is reset
	 * to 0; an animated move takes 300 ms.
	 */
	public void setLocation(float lat, float lng, final boolean animate, float pitch, float altitude) {
		if (m_amap != null) {
			LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng)).convert();
			CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(pos, altitude, pitch, 0));
			if (animate) {
				int milliseconds = 300;
				m_amap.animateCamera(cameraUpdate, milliseconds, new CancelableCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onCancel() {
					}
				});
			} else {
				m_amap.moveCamera(cameraUpdate);
			}
		}
	}

	/**
	 * Returns {lat, lng, 0} in the map's coordinate system, without the GPS conversion setLocation
	 * applies, or null without a map.
	 */
	public double[] getLocation() {
		if (m_amap != null) {
			CameraPosition position = m_amap.getCameraPosition();
			double[] location = new double[3];
			location[0] = position.target.latitude;
			location[1] = position.target.longitude;
			location[2] = 0;
			return location;
		}
		return null;
	}
	
	public void setAdaptScale(float scale) {
		m_adaptScale = scale;
	}

	/**
	 * Layout is {neLat, neLng, 0, swLat, swLng, 0}, or null when there is no map or no bounds.
	 */
	public double[] getLocationBounds() {
		if (m_amap != null) {
			LatLngBounds bounds = m_amap.getProjection().getVisibleRegion().latLngBounds;
			if (bounds != null) {
				double[] values = new double[6];
				values[0] = bounds.northeast.latitude;
				values[1] = bounds.northeast.longitude;
				values[2] = 0;
				values[3] = bounds.southwest.latitude;
				values[4] = bounds.southwest.longitude;
				values[5] = 0;
				return values;
			}
		}
		return null;
	}

	/**
	 * lat/lng are passed straight to the projection. y is flipped to a bottom-left origin and both
	 * axes are scaled. Example: height 512, scale 2 and screen point (100, 12) give (200, 1000).
	 */
	public float[] locationToPixel(double lat, double lng, double alt) {
		if (m_amap != null) {
			LatLng latLng = new LatLng(lat, lng);
			Point p = m_amap.getProjection().toScreenLocation(latLng);
			if (p != null) {
				return new float[] {
					p.x * m_adaptScale, (m_height - p.y) * m_adaptScale
				};
			}
		}
		return null;
	}

	/**
	 * Inverse of locationToPixel: (200, 1000) with scale 2 and height 512 gives x 100 and y 512 -
	 * 500 = 12. The point is then truncated to whole pixels.
	 */
	public double[] pixelToLocation(float x, float y) {
		if (m_amap != null) {
			x /= m_adaptScale;
			y = m_height - y / m_adaptScale;
			LatLng latLng = m_amap.getProjection().fromScreenLocation(new Point((int) x, (int) y));
			double[] location = new double[3];
			location[0] = latLng.latitude;
			location[1] = latLng.longitude;
			location[2] = 0;
			return location;
		}
		return null;
	}

	/**
	 * Rebuilds a MotionEvent from packed arrays. Only tracked pointers are kept, the action index
	 * is renumbered to a pointer's position among them, and coordinates are shifted by the offset.
	 */
	public void onMotionEvent(long downTime, long eventTime, int action, int pointerCount, int[] mapProperties, float[] mapCoords, int metaState, int buttonState, float xPrecision,
			float yPrecision, int deviceId, int edgeFlags, int source, int flags) {
		if (m_amap != null) {
			// 处理pointerId的对应关系
			final int ACTION_MASK = MotionEvent.ACTION_MASK;
			final int ACTION_POINTER_ID_MASK = MotionEvent.ACTION_POINTER_INDEX_MASK;
			final int ACTION_POINTER_ID_SHIFT = MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			int actionMasked = action & ACTION_MASK;

			int actionIndex = 0;
			if (actionMasked == MotionEvent.ACTION_POINTER_DOWN || actionMasked == MotionEvent.ACTION_POINTER_UP) {
				// Only pointer down/up actions encode an index; for others it stays 0.
				actionIndex = (action & ACTION_POINTER_ID_MASK) >> ACTION_POINTER_ID_SHIFT;
			}

			int id_src = 0;
			int actionIndex_dst = 0;
			int newAction_dst = action;
			ArrayList<Integer> validPointerIndice = new ArrayList<Integer>();
			if (actionMasked == MotionEvent.ACTION_DOWN || actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
				float x = mapCoords[actionIndex * PC_ITEM_COUNT + PC_X];
				float y = mapCoords[actionIndex * PC_ITEM_COUNT + PC_Y];
				id_src = mapProperties[actionIndex * PP_ITEM_COUNT + PP_ID];
				// A down outside the rectangle is dropped and its pointer never tracked, so its
				// later moves and ups are filtered out below.
				if (x < m_offsetX || y < m_offsetY || x >= m_offsetX + m_width || y >= m_offsetY + m_height) {
					return;
				} else {
					m_valid_pointers.add(id_src);
				}
				// actionIndex_dst counts tracked pointers before the acting one. With tracked
				// source indices {0, 2} and a down at 2, it is 1.
				for (int p = 0; p < pointerCount; ++p) {
					id_src = mapProperties[p * PP_ITEM_COUNT + PP_ID];
					if (m_valid_pointers.contains(id_src)) {
						validPointerIndice.add(p);
						if (p < actionIndex) {
							++actionIndex_dst;
						}
					}
				}

				// One tracked pointer means this is the start of a gesture for the map, e.g. the
				// first finger outside and the second inside becomes a plain DOWN.
				if (validPointerIndice.size() == 1) {
					newAction_dst = MotionEvent.ACTION_DOWN;
				} else if (validPointerIndice.size() > 1) {
					// Example: renumbered index 1 gives (1 << 8) | ACTION_POINTER_DOWN.
					newAction_dst = (actionIndex_dst << ACTION_POINTER_ID_SHIFT) | MotionEvent.ACTION_POINTER_DOWN;
				}
			} else {
				// Handles moves, ups, pointer ups and cancels; any action the switch does not
				// change is forwarded as it came.
				for (int p = 0; p < pointerCount; ++p) {
					id_src = mapProperties[p * PP_ITEM_COUNT + PP_ID];
					if (m_valid_pointers.contains(id_src)) {
						validPointerIndice.add(p);
						if (p < actionIndex) {
							++actionIndex_dst;
						}
						// The lifted pointer is added to this event's list before it leaves the
						// set, so the up event still carries its position. On POINTER_UP the
						// fingers still down stay in the set.
						if (actionMasked == MotionEvent.ACTION_UP || (actionMasked == MotionEvent.ACTION_POINTER_UP && p == actionIndex)) {
							m_valid_pointers.remove(id_src);
						}
					}
				}
				switch (actionMasked) {
				case MotionEvent.ACTION_POINTER_UP:
					// A lifted pointer that went down outside leaves the valid ones moving.
					if (!validPointerIndice.contains(actionIndex)) {
						newAction_dst = MotionEvent.ACTION_MOVE;
					} else if (m_valid_pointers.isEmpty()) {
						// no elements
						newAction_dst = MotionEvent.ACTION_UP;
					} else if (validPointerIndice.size() == 1) {
						newAction_dst = MotionEvent.ACTION_UP;
					} else {
						newAction_dst = (actionIndex_dst << ACTION_POINTER_ID_SHIFT) | MotionEvent.ACTION_POINTER_UP;
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					// clear all pointers
					m_valid_pointers.clear();
					break;
				}
			}

			// 根据修正后的pointerCount建立MotionEvent对象
			if (validPointerIndice.size() == 0) {
				return;
			}

			PointerProperties[] mapProperties_dst = new PointerProperties[validPointerIndice.size()];
			PointerCoords[] mapCoords_dst = new PointerCoords[validPointerIndice.size()];
			for (int p = 0; p < validPointerIndice.size(); ++p) {
				// source pointer index
				int pi_src = validPointerIndice.get(p);

				mapProperties_dst[p] = new PointerProperties();
				mapCoords_dst[p] = new PointerCoords();

				mapProperties_dst[p].id = mapProperties[pi_src * PP_ITEM_COUNT + PP_ID];
				mapProperties_dst[p].toolType = mapProperties[pi_src * PP_ITEM_COUNT + PP_TOOLTYPE];

				mapCoords_dst[p].orientation = mapCoords[pi_src * PC_ITEM_COUNT + PC_ORIENTATION];
				mapCoords_dst[p].pressure = mapCoords[pi_src * PC_ITEM_COUNT + PC_PRESSURE];
				mapCoords_dst[p].size = mapCoords[pi_src * PC_ITEM_COUNT + PC_SIZE];
				mapCoords_dst[p].toolMajor = mapCoords[pi_src * PC_ITEM_COUNT + PC_TOOLMAJOR];
				mapCoords_dst[p].toolMinor = mapCoords[pi_src * PC_ITEM_COUNT + PC_TOOLMINOR];
				mapCoords_dst[p].touchMajor = mapCoords[pi_src * PC_ITEM_COUNT + PC_TOUCHMAJOR];
				mapCoords_dst[p].touchMinor = mapCoords[pi_src * PC_ITEM_COUNT + PC_TOUCHMINOR];
				mapCoords_dst[p].x = mapCoords[pi_src * PC_ITEM_COUNT + PC_X] - m_offsetX;
				mapCoords_dst[p].y = mapCoords[pi_src * PC_ITEM_COUNT + PC_Y] - m_offsetY;
			}

			// 建立MotionEvent，交给渲染器处理
			MotionEvent ev = MotionEvent.obtain(downTime, eventTime, newAction_dst, validPointerIndice.size(), mapProperties_dst, mapCoords_dst, metaState, buttonState, xPrecision,
					yPrecision, deviceId, edgeFlags, source, flags);
			if (ev != null) {
				UnityGLRenderer.getInstance().onTouch(ev);
				// The event is recycled right after dispatch, so it is valid only during the
				// onTouch call.
				ev.recycle();
			}
		}
	}

	/**
	 * Builds a two-pointer touch-screen event with ids 0 and 1, full pressure and size, and the
	 * current uptime as both down and event time. A DOWN is followed by a POINTER_DOWN for pointer
	 * 1. An UP is followed by a POINTER_UP for pointer 1. Pointer 1's id is shifted into the index
	 * bits, which matches because its index is also 1.
	 */
	private void touchTwo(float x1, float y1, float x2, float y2, int action) {
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[2];
		PointerCoords pc1 = new MotionEvent.PointerCoords();
		PointerCoords pc2 = new MotionEvent.PointerCoords();
		pc1.x = x1;
		pc1.y = y1;
		pc1.pressure = 1;
		pc1.size = 1;
		pc2.x = x2;
		pc2.y = y2;
		pc2.pressure = 1;
		pc2.size = 1;
		pointerCoords[0] = pc1;
		pointerCoords[1] = pc2;

		PointerProperties[] pointerProperties = new MotionEvent.PointerProperties[2];
		PointerProperties pp1 = new MotionEvent.PointerProperties();
		PointerProperties pp2 = new MotionEvent.PointerProperties();
		pp1.id = 0;
		pp1.toolType = MotionEvent.TOOL_TYPE_FINGER;
		pp2.id = 1;
		pp2.toolType = MotionEvent.TOOL_TYPE_FINGER;
		pointerProperties[0] = pp1;
		pointerProperties[1] = pp2;

		MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, action, 2, pointerProperties, pointerCoords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		if (motionEvent != null) {
			UnityGLRenderer.getInstance().onTouch(motionEvent);
		}

		if (action == MotionEvent.ACTION_DOWN) {
			motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_POINTER_DOWN | (pp2.id << MotionEvent.ACTION_POINTER_ID_SHIFT), 2, pointerProperties, pointerCoords, 0,
					0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		}
		if (action == MotionEvent.ACTION_UP) {
			motionEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_POINTER_UP | (pp2.id << MotionEvent.ACTION_POINTER_ID_SHIFT), 2, pointerProperties, pointerCoords, 0, 0,
					1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
		}

		if (motionEvent != null) {
			UnityGLRenderer.getInstance().onTouch(motionEvent);
		}
	}

	/**
	 * Sends a single-pointer event with the current uptime as both down and event time.
	 */
	private void touchOne(float x1, float y1, int action) {
		long downTime = SystemClock.uptimeMillis();
		long eventTime = SystemClock.uptimeMillis();

		MotionEvent motionEvent = MotionEvent.obtain(downTime, eventTime, action, x1, y1, 0);

		if (motionEvent != null) {
			UnityGLRenderer.getInstance().onTouch(motionEvent);
		}
	}

	/**
	 * The first finger sends DOWN only when the call carries exactly one position, and its
	 * position is stored. The second finger pairs that stored position with its own in a
	 * two-pointer DOWN. Later fingers only raise the count.
	 */
	public void mapTouchesBegan(int type, float[] posXList, float[] posYList) {
		if (m_amap != null) {
			if (posXList.length == 1 && m_fingerCount == 0) {
				touchOne(posXList[0], posYList[0], MotionEvent.ACTION_DOWN);
			}
			if (m_fingerCount == 0) {
				m_startPos[0] = posXList[0];
				m_startPos[1] = posYList[0];
			} else if (m_fingerCount == 1) {
				touchTwo(m_startPos[0], m_startPos[1], posXList[0], posYList[0], MotionEvent.ACTION_DOWN);
			}
			++m_fingerCount;
		}
	}

	/**
	 * A move is forwarded only if more than 5 ms of wall-clock time passed since the last
	 * forwarded one. One position is accepted only while one finger is counted; two positions are
	 * accepted at any count.
	 */
	public void mapTouchesMoved(int type, float[] posXList, float[] posYList) {
		if (m_amap != null) {
			long millis = Calendar.getInstance().getTimeInMillis();
			// 控制移动时的处理速度
			if (millis - m_prevMoveMillis > 5) {
				if (posXList.length == 1 && m_fingerCount == 1) {
					touchOne(posXList[0], posYList[0], MotionEvent.ACTION_MOVE);
					m_prevMoveMillis = millis;
				} else if (posXList.length == 2) {
					touchTwo(posXList[0], posYList[0], posXList[1], posYList[1], MotionEvent.ACTION_MOVE);
					m_prevMoveMillis = millis;
				}
			}
		}
	}

	/**
	 * When one of two fingers ends, its position is stored. The next end then sends a two-pointer
	 * UP pairing the stored position with the new one, and, with a single position, a one-pointer
	 * UP as well. The count never drops below 0.
	 */
	public void mapTouchesEnded(int type, float[] posXList, float[] posYList) {
		if (m_amap != null) {
			if (m_fingerCount == 2) {
				m_endPos[0] = posXList[0];
				m_endPos[1] = posYList[0];
				m_twoFingerEnded = true;
			} else if (m_fingerCount == 1 && m_twoFingerEnded) {
				m_twoFingerEnded = false;
				touchTwo(m_endPos[0], m_endPos[1], posXList[0], posYList[0], MotionEvent.ACTION_UP);
			}

			if (posXList.length == 1 && m_fingerCount == 1) {
				touchOne(posXList[0], posYList[0], MotionEvent.ACTION_UP);
			}

			--m_fingerCount;
			if (m_fingerCount < 0) {
				m_fingerCount = 0;
			}
		}
	}

	public void showLabel(boolean state) {
		m_amap.showMapText(state);
	}

	public void showBuilding(boolean state) {
		m_amap.showBuildings(state);
	}

	public void enableScroll(boolean state) {
		m_amap.getUiSettings().setScrollGesturesEnabled(state);
	}

	public void enableZoom(boolean state) {
		m_amap.getUiSettings().setZoomGesturesEnabled(state);
	}

	/**
	 * Joins the matrix values with commas in Java float text, e.g. {1, 0} becomes "1.0,0.0"; empty
	 * when there is no map.
	 */
	public String getViewMatrix() {
		if (m_amap == null) {
			return "";
		}
		String retStr = "";
		float[] matrix = m_amap.getViewMatrix();
		for (int i = 0; i < matrix.length; ++i) {
			retStr += matrix[i];
			if (i != matrix.length - 1) {
				retStr += ",";
			}
		}
		return retStr;
	}

	/**
	 * Same format as getViewMatrix, for the projection matrix.
	 */
	public String getProjectionMatrix() {
		if (m_amap == null) {
			return "";
		}
		String retStr = "";
		float[] matrix = m_amap.getProjectionMatrix();
		for (int i = 0; i < matrix.length; ++i) {
			retStr += matrix[i];
			if (i != matrix.length - 1) {
				retStr += ",";
			}
		}
		return retStr;
	}

	/**
	 * 获得地图中心点的P20坐标
	 * @return 逗号分隔的 "x,y" 字符串，地图不可用时返回空字符串
	 */
	public String getMapCenter() {
		if (m_amap == null) {
			return "";
		}
		// Fills the reused curCenterIPoint; %d prints its integer x and y, e.g. "215,98".
		m_amap.getP20MapCenter(curCenterIPoint);
		return String.format("%d,%d", curCenterIPoint.x, curCenterIPoint.y);
	}

	/**
	 * Converts GPS input to map coordinates and then to integer world coordinates in the reused
	 * positionIpoint. lonlat2Geo takes longitude before latitude.
	 */
	public String getOpenGLWorldPos(float lat, float lng) {
		if (m_amap == null) {
			return "";
		} else {
			LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng, false)).convert();
			MapProjection.lonlat2Geo(pos.longitude, pos.latitude, positionIpoint);
			return String.format("%d,%d", positionIpoint.x, positionIpoint.y);
		}
	}

	/**
	 * %f prints six decimals, e.g. "12.500000,3.000000"; empty when there is no map.
	 */
	public String getOpenGLPos(float lat, float lng) {
		if (m_amap == null) {
			return "";
		} else {
			LatLng pos = (new CoordinateConverter(m_context)).from(CoordType.GPS).coord(new LatLng(lat, lng, false)).convert();
			PointF p = m_amap.getProjection().toOpenGLLocation(pos);
			return String.format("%f,%f", p.x, p.y);
		}
	}
}
