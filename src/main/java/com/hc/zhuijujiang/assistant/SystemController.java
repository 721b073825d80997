/*
 * Stateless helpers: dp-to-pixel conversion and follower-count text, sizing a GridView as one
 * horizontal row, and device and process lookup. Also blurring a cover into an ImageView, swapping
 * title markers for icon spans, and formatting storage size. Static and instance methods are
 * independent of each other; the instance methods use no fields.
 */
package com.hc.zhuijujiang.assistant;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.Formatter;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.hc.zhuijujiang.R;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 系统相关工具：尺寸换算、设备与进程信息、存储大小、图片处理。
 */
public class SystemController
{
	public SystemController()
	{
	}

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15.5,
		// which truncates to 15.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 追剧人数：一万以上显示为 "x.x万" */
	public static String getPostCount(int count)
	{
		if (count < 10000)
		{
			return String.valueOf(count);
		}
		// For example, 12345 gives 1.2345, printed as "1.2万".
		return String.format("%.1f万", count / 10000f);
	}

	/** 单行横向滚动的 GridView：列数为 count，宽度为 count 个 itemWidthDp 加间距 */
	public static void setGridviewWidth(int count, GridView gridView, Context context, int itemWidthDp)
	{
		int itemWidth = dip2px(context, itemWidthDp);
		int spacing = gridView.getHorizontalSpacing();
		// One spacing per item, including after the last. For example, 5 items of 100 dp at
		// density 2 with 10 px spacing give 5 * (200 + 10) = 1050 px.
		int width = count * (itemWidth + spacing);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// A view without layout params yet gets new ones with height WRAP_CONTENT.
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		else
		{
			params.width = width;
		}
		gridView.setLayoutParams(params);
		gridView.setColumnWidth(itemWidth);
		gridView.setStretchMode(GridView.NO_STRETCH);
		gridView.setNumColumns(count);
	}

	/** 设备标识 {"device_id":..., "model":...} */
	public static String getDeviceInfo(Context context)
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			json.put("model", Build.MODEL);
			return json.toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Returns null only when building the JSON throws.
		return null;
	}

	/** 进程名，找不到时返回 null */
	public static String getProcessName(Context context, int pid)
	{
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null)
		{
			for (ActivityManager.RunningAppProcessInfo info : processes)
			{
				if (info.pid == pid)
				{
					return info.processName;
				}
			}
		}
		// If the running-process list has no match and the pid is this process's own, API 28 and
		// later can still answer through Application.getProcessName.
		if (pid == android.os.Process.myPid() && Build.VERSION.SDK_INT >= 28)
		{
			return Application.getProcessName();
		}
		return null;
	}

	/** 封面缩小后做均值模糊，放入 target */
	public void blur(Bitmap src, ImageView target)
	{
		if (src == null || target == null)
		{
			return;
		}
		// Shrinking to one eighth first makes the blur cheaper and softer. For example, an 800x600
		// cover becomes 100x75, and each side is at least 1.
		int w = Math.max(1, src.getWidth() / 8);
		int h = Math.max(1, src.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(src, w, h, true);
		int[] pixels = new int[w * h];
		int[] out = new int[w * h];
		small.getPixels(pixels, 0, w, 0, 0, w, h);
		int radius = 2;
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// Averages a window of up to 5x5 pixels, cut off at the edges, so a corner pixel
				// averages only 3x3 = 9 samples.
				for (int dy = Math.max(0, y - radius); dy <= Math.min(h - 1, y + radius); dy++)
				{
					for (int dx = Math.max(0, x - radius); dx <= Math.min(w - 1, x + radius); dx++)
					{
						int p = pixels[dy * w + dx];
						a += p >>> 24;
						r += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
						n++;
					}
				}
				// n is at least 1 because the pixel itself is always in its window, so there is no
				// division by zero.
				out[y * w + x] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		target.setImageBitmap(Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888));
	}

	/** 把标题中的 [isHD]、[isCH] 换成高清、中字图标 */
	public CharSequence downResourceTitleSpannableEmoji(String title, Context context, int iconSize)
	{
		if (title == null)
		{
			return "";
		}
		SpannableString spannable = new SpannableString(title);
		setIconSpan(spannable, title, "[isHD]", R.drawable.download_resource_hd_icon, context, iconSize);
		setIconSpan(spannable, title, "[isCH]", R.drawable.download_resource_chinese_icon, context, iconSize);
		return spannable;
	}

	private void setIconSpan(SpannableString spannable, String title, String marker, int drawableId, Context context, int iconSize)
	{
		// Every occurrence gets its own span. Searching again from after the marker means
		// "[isHD][isHD]" yields two icons and overlapping matches are skipped.
		int index = title.indexOf(marker);
		while (index >= 0)
		{
			Drawable drawable = context.getResources().getDrawable(drawableId);
			drawable.setBounds(0, 0, iconSize, iconSize);
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), index, index + marker.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			index = title.indexOf(marker, index + marker.length());
		}
	}

	/** path 所在存储的总大小（格式化），路径不可用时返回 "" */
	public String getSDTotalSize(Context context, String path)
	{
		if (path == null || path.length() == 0)
		{
			return "";
		}
		File file = new File(path);
		if (!file.exists())
		{
			return "";
		}
		// Returns "" for a null or empty path, a missing file, or a total of zero or less.
		long total = file.getTotalSpace();
		if (total <= 0)
		{
			return "";
		}
		return Formatter.formatFileSize(context, total);
	}
}
