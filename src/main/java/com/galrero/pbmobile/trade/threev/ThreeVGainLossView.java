/*
 * Draws an at-expiry profit and loss chart for a position of one or two options on one underlying,
 * overlays a model-priced profit curve for the same legs, and exposes the zero-profit prices and
 * the maximum gain and loss it derives. The outer layout stores the option and underlying records
 * and the buy/sell direction strings, then hosts the inner view. The inner view writes its results
 * back into outer fields: price axis, profit ticks, strike prices, zero-crossing prices, and gain
 * and loss ratios. The getters read those fields. Each refresh runs in a fixed order: plot
 * rectangle from the view bounds, then payoff polygon and axes, then theoretical curve, then a
 * redraw; a layout size change triggers the same sequence. Profits stay in option price units
 * until getMaxGain or getMaxLoss scales them by the contract multiplier.
 */
package com.galrero.pbmobile.trade.threev;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.threev.data.TagLocalTheoryProfitRecord;
import com.galrero.uimanager.data.PbHQDataManager;
import com.galrero.uimanager.data.PbStockRecord;
import com.galrero.uimanager.data.tools.PbFinanceModel;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class ThreeVGainLossView extends FrameLayout {

	public static float s_fLostValueWidth = 0.25f;
	public static float s_fLostValueHeight = 0.25f;
	/**
	 * Seven price ticks give six equal intervals across the plot width, and priceAxis holds one
	 * price per tick.
	 */
	public static final int AnalyseView_Price_Num = 7;// x轴刻度个数
	/**
	 * Nine profit ticks give eight intervals, and tick index 4 is the zero-profit line in the
	 * vertical middle of the plot.
	 */
	public static final int AnalyseView_Profit_Num = 9;// y轴刻度个数
	/**
	 * Sentinel stored in maxGainRatio when the payoff is still rising where it leaves the chart;
	 * getMaxGain prints it as unbounded text instead of a number.
	 */
	public static final float GAIN_WUQIONG_MAX = -100.0f;// 无穷
	/**
	 * Sentinel stored in maxLossRatio when the payoff is still falling where it leaves the chart;
	 * getMaxLoss prints it as unbounded text.
	 */
	public static final float LOSS_WUQIONG_MIN = 100.0f;
	private GLView glView;
	private float[] priceAxis;// 价格轴
	private float[] scaleValues;// Y轴刻度
	/**
	 * Prices where the expiry payoff crosses zero, taken from the first and second crossing found
	 * left to right; -1 means there is no such crossing.
	 */
	private float targetPrice1;// 盈亏平衡价格1
	private float targetPrice2;// 盈亏平衡价格2
	private float strikePrice1;// 行权价1
	private float strikePrice2;// 行权价2
	/**
	 * Largest gain in price units, -1 when the payoff never reaches zero, or GAIN_WUQIONG_MAX when
	 * unbounded.
	 */
	private float maxGainRatio;// 最大盈利
	/**
	 * Largest loss as a negative price amount, 1 when the payoff never goes below zero, or
	 * LOSS_WUQIONG_MIN when unbounded.
	 */
	private float maxLossRatio;// 最大亏损
	/**
	 * Expiry profit of the whole position at each strike; these become the y values of the kink
	 * points of the payoff line.
	 */
	private float profitAtPrice1;// 行权价1对应的盈亏
	private float profitAtPrice2;// 行权价2对应的盈亏

	/**
	 * Number of non-null option records, counted by computeProfitPoints; drawProfitLine draws
	 * nothing while it is 0.
	 */
	private int strikeCount;// 期权个数
	/**
	 * 120 theoretical profit samples across the price axis, created on first use and refilled on
	 * every update.
	 */
	private ArrayList<TagLocalTheoryProfitRecord> profitRecords;// 理论收益

	private Context context;
	private LayoutInflater inflater;

	private DisplayMetrics screenMetrics;// 屏幕宽高

	{
		// -1 marks a missing zero-crossing price until a computation finds a crossing.
		targetPrice1 = -1;
		targetPrice2 = -1;
	}

	/**
	 * The direction strings dir1/dir2 are "0" for buy and anything else for sell. initSizes must run
	 * first because initGLView and the data update use screenMetrics and the arrays.
	 */
	public ThreeVGainLossView(Context context, PbStockRecord option1, PbStockRecord option2, PbStockRecord underlying, String dir1, String dir2) {
		super(context);
		inflater = LayoutInflater.from(context);
		this.context = context;
		optionRecord1 = option1;
		optionRecord2 = option2;
		underlyingRecord = underlying;
		direction1 = dir1;
		direction2 = dir2;
		initSizes(this.context);
		initGLView(this.context);
		updateAllData();
	}

	/**
	 * 初始化尺寸
	 */
	private void initSizes(Context context) {
		screenMetrics = PbViewTools.getScreenSize(context);
		// Array lengths match the tick counts that the inner view's loops index with.
		scaleValues = new float[AnalyseView_Profit_Num];
		priceAxis = new float[AnalyseView_Price_Num];
	}

	/**
	 * 初始化盈亏图
	 */
	private void initGLView(Context context) {

		// line chart
		LinearLayout lineChartWrap = new LinearLayout(context);
		lineChartWrap.setOrientation(LinearLayout.HORIZONTAL);
		// The chart is sized from the screen, not from the parent: full screen width and two
		// sevenths of the screen height.
		FrameLayout.LayoutParams lineChartLParams = new FrameLayout.LayoutParams(screenMetrics.widthPixels, screenMetrics.heightPixels * 2 / 7);
		glView = new GLView(context);
		lineChartWrap.addView(glView, lineChartLParams);
		this.addView(lineChartWrap);
	}

	/**
	 * Holds -1 until a crossing is found; after a draw it reflects the value drawProfitLine
	 * recomputed from the same crossing point.
	 */
	public float getTargetPrice1() {
		return targetPrice1;
	}

	public float getTargetPrice2() {
		return targetPrice2;
	}

	/**
	 * 获取最大盈利
	 */
	public String getMaxGain() {
		if (optionRecord1 == null)
			return "--";

		// A gain of zero or more is multiplied by the option's contract multiplier and printed
		// with two decimals, e.g. 0.3 with a multiplier of 10000 gives "3000.00". The unbounded
		// sentinel prints as text, and -1 or any other negative value prints "--".
		if (maxGainRatio >= 0) {
			float gain = maxGainRatio * optionRecord1.Multiplier;
			return String.format("%.2f", gain);
		} else if (maxGainRatio == GAIN_WUQIONG_MAX) {
			return "无穷";
		}

		return "--";
	}

	/**
	 * 获取最大损失
	 */
	public String getMaxLoss() {
		if (optionRecord1 == null)
			return "--";

		// Only a strictly negative loss is scaled and printed, e.g. -0.05 with a multiplier of
		// 10000 gives "-500.00". Zero, the no-loss value 1 and other positive values print "--"
		// unless they equal the unbounded sentinel.
		if (maxLossRatio < 0) {
			float loss = maxLossRatio * optionRecord1.Multiplier;
			return String.format("%.2f", loss);
		} else if (maxLossRatio == LOSS_WUQIONG_MIN) {
			return "无穷";
		}
		return "--";
	}

	/**
	 * Computes the payoff geometry in pixel space and draws it; its pixel values depend on bounds,
	 * so they only match the view after onLayout has stored a size.
	 */
	public class GLView extends View {
		/**
		 * The theoretical curve uses its own x step and y scale, independent of priceStep and
		 * profitScale, so its height is not read against the profit tick labels.
		 */
		private double theoryStepX = 0;// 理论收益线每个点的横向间距
		private double theoryScaleY = 0;// 理论收益线每单位收益对应的像素
		/**
		 * Indexes in pathPoints of the inserted zero-line crossing points; only the first
		 * crossCount entries are valid, and the array is not cleared between updates.
		 */
		private int[] crossIndexes = new int[] { -1, -1, -1, -1, -1 };
		private int crossCount = 0;

		private float axisMin;// 价格轴最小值
		private float axisMax;// 价格轴最大值
		/**
		 * Price per horizontal pixel, so pixel x maps to price axisMin + (x - plotLeft) *
		 * priceStep.
		 */
		private float priceStep;// 每一像素对应的价格
		private float maxProfit;// 最大盈亏
		private float leftProfit;// 最左侧点对应的收益
		private float rightProfit;// 最右侧点对应的收益
		/**
		 * Profit per vertical pixel, chosen so that the largest absolute profit spans half the
		 * plot height.
		 */
		private float profitScale;// 每一像素对应的收益
		private int labelWidth;// 标签宽度

		Rect bounds = new Rect();
		Paint paint = new Paint();
		Paint linePaint = new Paint();
		private float fontSize = getResources().getDimension(R.dimen.font_24px);
		private float margin = getResources().getDimension(R.dimen.hq_gupiao_top);// 页边距
		private int fontHeight = PbViewTools.getFontHeight(fontSize);
		private float plotLeft;
		private float plotTop;
		private float plotWidth;
		private float plotHeight;
		private PointF leftProfitPoint = new PointF();// 左端收益点
		private PointF rightProfitPoint = new PointF();// 右端收益点
		private PointF strikePoint1 = new PointF();// 行权点
		private PointF strikePoint2 = new PointF();// 行权点
		/**
		 * Closed polygon of the expiry payoff in screen coordinates: zero-line start, left-edge
		 * profit, one or two strike kinks in ascending price, right-edge profit and zero-line end,
		 * plus any inserted zero crossings.
		 */
		private ArrayList<PointF> pathPoints = new ArrayList<PointF>();

		public GLView(Context context) {
			super(context);
		}

		/**
		 * 更新布局尺寸
		 */
		private void updateLayoutMetrics() {
			// Reads optionRecord1, so an option must be set. The label width is measured from the
			// lowest profit tick left by the previous computeProfitPoints run (0 on the first
			// run), because the ticks are recomputed only after this method.
			String s0 = PbViewTools.getStringByFloatPrice(scaleValues[0], 0, optionRecord1.PriceDecimal);
			paint.setTextSize(fontSize);
			labelWidth = (int) paint.measureText(s0);
			// The left side reserves room for the profit labels, and the bottom reserves room for
			// one line of price labels.
			plotLeft = bounds.left + labelWidth + margin;
			plotWidth = bounds.width() - plotLeft - margin;

			plotTop = bounds.top + margin;
			plotHeight = bounds.height() - plotTop - fontHeight - margin;
		}

		/**
		 * 计算各点位置
		 */
		private void computeProfitPoints() {
			// Resetting the count first means a missing underlying or option leaves strikeCount at
			// 0 and keeps every other result from the previous run.
			strikeCount = 0;
			if (underlyingRecord == null)
				return;
			if (optionRecord1 == null)
				return;
			// The same field number is read from every record; for the options, that value serves
			// as the premium in the payoff formulas below.
			float p0 = PbViewTools.getPriceByFieldNo(5, underlyingRecord);// 标的物价格
			if (optionRecord1 != null) {
				strikePrice1 = optionRecord1.OptionRecord.StrikePrice;
				// The initial range is 10% on either side of each strike, merged over both legs.
				axisMin = strikePrice1 * 0.9f;
				axisMax = strikePrice1 * 1.1f;
				strikeCount++;
			}
			if (optionRecord2 != null) {
				strikePrice2 = optionRecord2.OptionRecord.StrikePrice;
				float min = strikePrice2 * 0.9f;
				float max = strikePrice2 * 1.1f;
				axisMin = Math.min(axisMin, min);
				axisMax = Math.max(axisMax, max);
				strikeCount++;
			}
			// Widens the range so the strike plus or minus the premium lies inside it. Example:
			// strike 3.0 and premium 0.5 start at 2.7..3.3; 3.5 >= 3.3 gives axisMax 3.85, and 2.5
			// <= 2.7 gives axisMin 2.25.
			if (strikeCount == 1) {
				float premium = PbViewTools.getPriceByFieldNo(5, optionRecord1);
				if (strikePrice1 + premium >= axisMax) {
					axisMax = (strikePrice1 + premium) * 1.1f;
				}
				if (strikePrice1 - premium <= axisMin) {
					axisMin = (strikePrice1 - premium) * 0.9f;
				}
			} else if (strikeCount == 2) {
				// With two legs, both premiums are added beyond the outer strikes.
				float premium1 = PbViewTools.getPriceByFieldNo(5, optionRecord1);
				float premium2 = PbViewTools.getPriceByFieldNo(5, optionRecord2);
				float max = Math.max(strikePrice1, strikePrice2);
				float min = Math.min(strikePrice1, strikePrice2);
				if (max + premium1 + premium2 >= axisMax) {
					axisMax = (max + premium1 + premium2) * 1.1f;
				}
				if (min - premium1 - premium2 <= axisMin) {
					axisMin = (min - premium1 - premium2) * 0.9f;
				}
			}
			// Prices cannot go below zero; if clamping leaves an empty range, the upper bound is
			// rebuilt from the underlying price.
			if (axisMin < 0) {
				axisMin = 0;
			}
			if (axisMax <= axisMin) {
				axisMax = p0 * 1.05f + axisMin;
			}

			// 标的物价小于axisMin或者大于axisMax
			if (p0 <= axisMin) {
				// Only one side moves, enough to keep the current underlying price visible on the
				// chart.
				axisMin = p0 * 0.9f;
			} else if (p0 >= axisMax) {
				axisMax = p0 * 1.1f;
			}
			// Dividing by plotWidth and multiplying back by plotWidth / 6 puts tick i at axisMin +
			// i * (axisMax - axisMin) / 6; e.g. 2.25..3.85 gives a tick every 0.2667.
			priceStep = (axisMax - axisMin) / plotWidth;

			for (int i = 0; i < AnalyseView_Price_Num; i++) {
				priceAxis[i] = i * priceStep * (plotWidth / (AnalyseView_Price_Num - 1)) + axisMin;
			}
			// axisMax is taken from the last tick, so the right-edge payoff below uses the same
			// price as the last label.
			axisMax = priceAxis[AnalyseView_Price_Num - 1];
			float leftProfit1 = 0, rightProfit1 = 0;// 期权1的左右端收益
			float leftProfit2 = 0, rightProfit2 = 0;// 期权2的左右端收益
			float caPrice1 = 0;// 期权1在行权价2处的收益
			float caPrice2 = 0;// 期权2在行权价1处的收益
			if (optionRecord1 != null) {
				// Each leg's payoff is linear on either side of its strike, so three values
				// describe it: profit at the left edge, at the right edge, and at the other leg's
				// strike. A bought call loses its premium below the strike and earns price minus
				// strike minus premium above it; e.g. strike 3.0, premium 0.2 and axisMax 3.5 give
				// -0.2 left and 0.3 right. When the other strike lies on the flat side, caPrice
				// equals the flat edge value.
				if (optionRecord1.OptionRecord.OptionCP == 0) {// 认购期权
					if (direction1.equals("0")) {// 买入
						leftProfit1 = -PbViewTools.getPriceByFieldNo(5, optionRecord1);
						rightProfit1 = (axisMax - strikePrice1 - PbViewTools.getPriceByFieldNo(5, optionRecord1));
						// With a single leg, strikePrice2 keeps its previous value. The caPrice1
						// derived here then reaches only profitAtPrice2, which is neither plotted
						// nor used in maxProfit in that case.
						if (strikePrice2 > strikePrice1) {
							caPrice1 = (strikePrice2 - strikePrice1 - PbViewTools.getPriceByFieldNo(5, optionRecord1));
						} else {
							caPrice1 = leftProfit1;
						}
					} else {// 卖出
						// A sold leg is the mirror image: the premium is kept on the flat side,
						// and the slope is reversed.
						leftProfit1 = PbViewTools.getPriceByFieldNo(5, optionRecord1);
						rightProfit1 = (optionRecord1.OptionRecord.StrikePrice - axisMax + PbViewTools.getPriceByFieldNo(5, optionRecord1));
						if (strikePrice2 > strikePrice1) {
							caPrice1 = (strikePrice1 - strikePrice2 + PbViewTools.getPriceByFieldNo(5, optionRecord1));
						} else {
							caPrice1 = leftProfit1;
						}
					}
				} else {// 认沽期权
					if (direction1.equals("0")) {// 买入
						// A bought put earns strike minus price minus premium at the left edge and
						// loses its premium on the flat right side, so its caPrice falls back to
						// the right value when the other strike is higher.
						leftProfit1 = (optionRecord1.OptionRecord.StrikePrice - axisMin - PbViewTools.getPriceByFieldNo(5, optionRecord1));
						rightProfit1 = -PbViewTools.getPriceByFieldNo(5, optionRecord1);
						if (strikePrice2 < strikePrice1) {
							caPrice1 = (strikePrice1 - strikePrice2 - PbViewTools.getPriceByFieldNo(5, optionRecord1));
						} else {
							caPrice1 = rightProfit1;
						}
					} else {// 卖出
						leftProfit1 = (axisMin - optionRecord1.OptionRecord.StrikePrice + PbViewTools.getPriceByFieldNo(5, optionRecord1));
						rightProfit1 = PbViewTools.getPriceByFieldNo(5, optionRecord1);
						if (strikePrice2 < strikePrice1) {
							caPrice1 = (strikePrice2 - strikePrice1 + PbViewTools.getPriceByFieldNo(5, optionRecord1));
						} else {
							caPrice1 = rightProfit1;
						}
					}
				}
			}

			// The second leg uses the same formulas with the roles of the two strikes swapped.
			if (optionRecord2 != null) {
				if (optionRecord2.OptionRecord.OptionCP == 0) {// 认购期权
					if (direction2.equals("0")) {// 买入
						leftProfit2 = -PbViewTools.getPriceByFieldNo(5, optionRecord2);
						rightProfit2 = (axisMax - strikePrice2 - PbViewTools.getPriceByFieldNo(5, optionRecord2));
						if (strikePrice1 > strikePrice2) {
							caPrice2 = (strikePrice1 - strikePrice2 - PbViewTools.getPriceByFieldNo(5, optionRecord2));
						} else {
							caPrice2 = leftProfit2;
						}
					} else {// 卖出
						leftProfit2 = PbViewTools.getPriceByFieldNo(5, optionRecord2);
						rightProfit2 = (strikePrice2 - axisMax + PbViewTools.getPriceByFieldNo(5, optionRecord2));
						if (strikePrice1 > strikePrice2) {
							caPrice2 = (strikePrice2 - strikePrice1 + PbViewTools.getPriceByFieldNo(5, optionRecord2));
						} else {
							caPrice2 = leftProfit2;
						}
					}
				} else {// 认沽期权
					if (direction2.equals("0")) {// 买入
						leftProfit2 = (strikePrice2 - axisMin - PbViewTools.getPriceByFieldNo(5, optionRecord2));
						rightProfit2 = -PbViewTools.getPriceByFieldNo(5, optionRecord2);
						if (strikePrice1 < strikePrice2) {
							caPrice2 = (strikePrice2 - strikePrice1 - PbViewTools.getPriceByFieldNo(5, optionRecord2));
						} else {
							caPrice2 = rightProfit2;
						}
					} else {// 卖出
						leftProfit2 = (axisMin - strikePrice2 + PbViewTools.getPriceByFieldNo(5, optionRecord2));
						rightProfit2 = PbViewTools.getPriceByFieldNo(5, optionRecord2);
						if (strikePrice1 < strikePrice2) {
							caPrice2 = (strikePrice1 - strikePrice2 + PbViewTools.getPriceByFieldNo(5, optionRecord2));
						} else {
							caPrice2 = rightProfit2;
						}
					}
				}
			}

			// Edge profits add because the combined payoff at any price is the sum of the legs.
			leftProfit = leftProfit1 + leftProfit2;
			rightProfit = rightProfit1 + rightProfit2;

			// 行权价处的盈亏 = 另一期权在该价格的收益 + 本期权在自身行权价的收益（认购取左端，认沽取右端）
			profitAtPrice1 = caPrice2 + (optionRecord1.OptionRecord.OptionCP == 0 ? leftProfit1 : rightProfit1);
			profitAtPrice2 = caPrice1 + (optionRecord2 != null && optionRecord2.OptionRecord.OptionCP != 0 ? rightProfit2 : leftProfit2);

			// The payoff is linear between the edge and strike points, so the largest absolute
			// value among them is the largest on the chart; e.g. edges -0.2 and 0.3 with a strike
			// profit of -0.2 give 0.3.
			maxProfit = Math.max(Math.abs(leftProfit), Math.abs(rightProfit));

			if (optionRecord1 != null) {
				maxProfit = Math.max(maxProfit, Math.abs(profitAtPrice1));
			}
			if (optionRecord2 != null) {
				maxProfit = Math.max(maxProfit, Math.abs(profitAtPrice2));
			}
			// Twice maxProfit spans the full height so that zero sits in the middle; maxProfit 0.3
			// on a 400 px plot gives 0.0015 per pixel.
			profitScale = maxProfit * 2 / plotHeight;

			// Ticks run from -maxProfit to +maxProfit in steps of maxProfit / 4, so 0.3 gives
			// -0.3, -0.225, ..., 0, ..., 0.3.
			for (int i = 0; i < AnalyseView_Profit_Num; i++) {
				scaleValues[i] = (i - 4) * profitScale * (plotHeight / (AnalyseView_Profit_Num - 1));
			}
			pathPoints.clear();
			// The first and last points lie on the zero line at the edges, so the polygon can be
			// filled against that line.
			PointF p = new PointF(plotLeft, plotTop + plotHeight / 2);
			pathPoints.add(p);
			// Screen y grows downward, so a profit is drawn above the middle line by subtracting
			// profit / profitScale.
			float py = leftProfit / profitScale;
			p = new PointF(plotLeft, plotTop + plotHeight / 2 - py);
			pathPoints.add(p);
			leftProfitPoint.set(p);
			if (strikeCount == 1) {
				p = new PointF();
				py = profitAtPrice1 / profitScale;
				p.x = (strikePrice1 - axisMin) / priceStep + plotLeft;
				p.y = plotTop + plotHeight / 2 - py;
				pathPoints.add(p);
				strikePoint1.set(p);
			} else {
				// Kinks are added in ascending price so the polygon runs left to right.
				// strikePoint1 always receives the lower strike's point, and equal strikes take
				// the else branch.
				if (strikePrice1 < strikePrice2) {
					p = new PointF();
					py = profitAtPrice1 / profitScale;
					p.x = (strikePrice1 - axisMin) / priceStep + plotLeft;
					p.y = plotTop + plotHeight / 2 - py;
					pathPoints.add(p);
					strikePoint1.set(p);

					p = new PointF();
					py = profitAtPrice2 / profitScale;
					p.x = (strikePrice2 - axisMin) / priceStep + plotLeft;
					p.y = plotTop + plotHeight / 2 - py;
					pathPoints.add(p);
					strikePoint2.set(p);
				} else {
					p = new PointF();
					py = profitAtPrice2 / profitScale;
					p.x = (strikePrice2 - axisMin) / priceStep + plotLeft;
					p.y = plotTop + plotHeight / 2 - py;
					pathPoints.add(p);
					strikePoint1.set(p);

					p = new PointF();
					py = profitAtPrice1 / profitScale;
					p.x = (strikePrice1 - axisMin) / priceStep + plotLeft;
					p.y = plotTop + plotHeight / 2 - py;
					pathPoints.add(p);
					strikePoint2.set(p);
				}

			}
			py = rightProfit / profitScale;

			p = new PointF(plotLeft + plotWidth, plotTop + plotHeight / 2 - py);
			pathPoints.add(p);
			rightProfitPoint.set(p);
			p = new PointF(plotLeft + plotWidth, plotTop + plotHeight / 2);
			pathPoints.add(p);

			// 在此处，才开始穿插点,
			int pathCount = pathPoints.size();
			// Only the interior segments, from the left profit point to the right profit point,
			// are tested against the zero line; the vertical edge segments are skipped.
			crossCount = 0;
			float bottomLevelY = plotTop + plotHeight / 2;
			for (int i = 1; i < pathCount - 1 && i + 1 < pathCount - 1; i++) {
				PointF p1 = pathPoints.get(i);
				PointF p2 = pathPoints.get(i + 1);
				if (PbViewTools.isIntersect(p1.x, p1.y, p2.x, p2.y, plotLeft, bottomLevelY, plotLeft + plotWidth, bottomLevelY)) {
					p = PbViewTools.getIntersectPoint(p1.x, p1.y, p2.x, p2.y, plotLeft, bottomLevelY, plotLeft + plotWidth, bottomLevelY);
					// The crossing is inserted at i + 1, and the extra i++ skips it, so the next
					// test starts at the old end point and the same crossing is not found twice.
					// Later insertions land at higher indexes, so recorded indexes do not shift.
					pathPoints.add(i + 1, p);
					pathCount = pathPoints.size();
					crossIndexes[crossCount] = i + 1;
					crossCount++;
					i++;
				}
			}

			// maxYIndex tracks the smallest y, which is the highest profit, and minYIndex tracks
			// the largest y, the deepest loss. Strict comparisons keep the earliest point on ties,
			// so the zero-line start at index 0 wins when nothing rises above or falls below it.
			int maxYIndex = -1;
			int minYIndex = -1;

			PointF pp = null;
			if (pathCount > 0) {
				pp = pathPoints.get(0);
				maxYIndex = minYIndex = 0;
				for (int i = 1; i < pathCount; i++) {
					PointF point = pathPoints.get(i);
					PointF max = pathPoints.get(maxYIndex);
					PointF min = pathPoints.get(minYIndex);
					if (point.y < max.y) {
						maxYIndex = i;
					}
					if (point.y > min.y) {
						minYIndex = i;
					}
				}
			}

			PointF pMaxY = (maxYIndex >= 0 && maxYIndex < pathCount ? pathPoints.get(maxYIndex) : null);// 收益点最高
			PointF pMinY = (minYIndex >= 0 && minYIndex < pathCount ? pathPoints.get(minYIndex) : null);// 亏损点最低

			if (pMaxY != null) {
				if (pMaxY.y > (bottomLevelY)) {
					maxGainRatio = -1;// 无收益
				} else {
					// The value is in price units: pixel distance above the zero line times
					// profitScale.
					maxGainRatio = (bottomLevelY - pMaxY.y) * profitScale;// 盈利=
					// A peak on the right edge whose previous point is more than 0.001 px lower
					// means the payoff is still rising as it leaves the chart, so the gain is
					// reported as unbounded.
					if (pMaxY.x == plotLeft + plotWidth) {
						if (maxYIndex - 1 >= 0 && maxYIndex - 1 < pathCount) {
							float y0 = pathPoints.get(maxYIndex - 1).y;
							if (y0 - pMaxY.y > 0.001f) {
								maxGainRatio = GAIN_WUQIONG_MAX;
							}
						}
					} else if (pMaxY.x == plotLeft) {
						float y0 = pathPoints.get(pathCount - 2).y;
						float y1 = pathPoints.get(pathCount - 3).y;
						if (y1 - y0 > 0.001f) {// 持续上涨
							maxGainRatio = GAIN_WUQIONG_MAX;
						} else {
							int checkIndex = maxYIndex + 1;
							if (checkIndex >= 0 && checkIndex < pathCount) {
								PointF p1 = pathPoints.get(checkIndex);
								float localyk = p1.y - pMaxY.y;
								if (localyk > 0.001f && p1.x != pMaxY.x) {
									float fx = plotLeft - axisMin / priceStep;// 价格为0处的横坐标
									float hyk = p1.y - pMaxY.y;// 两点之间正负收益差
									float heng = fx - p1.x;// 获取系数
									float offsetY = hyk * heng / (p1.x - pMaxY.x);// 价格为0处与p1的纵向差
									float edgeY = p1.y + offsetY;
									maxGainRatio = (bottomLevelY - edgeY) * profitScale;// 盈利=
								}
							}
						}
					}
				}
			}

			// Loss mirrors the gain logic with the signs reversed: the result is negative, 1 means
			// the payoff never dips below zero, and a fall that continues past either edge gives
			// LOSS_WUQIONG_MIN.
			if (pMinY != null) {
				if (pMinY.y < bottomLevelY) {
					maxLossRatio = 1;// 无损失
				} else {
					maxLossRatio = (bottomLevelY - pMinY.y) * profitScale;// 亏损
					if (pMinY.x == plotLeft + plotWidth) {
						if (minYIndex - 1 >= 0 && minYIndex - 1 < pathCount) {
							float y0 = pathPoints.get(minYIndex - 1).y;
							if (y0 - pMinY.y < -0.001f) {
								maxLossRatio = LOSS_WUQIONG_MIN;
							}
						}
					} else if (pMinY.x == plotLeft) {
						float y0 = pathPoints.get(pathCount - 2).y;
						float y1 = pathPoints.get(pathCount - 3).y;
						if (y1 - y0 < -0.001f) {// 持续下跌
							maxLossRatio = LOSS_WUQIONG_MIN;
						} else {
							int checkIndex = minYIndex + 1;
							if (checkIndex >= 0 && checkIndex < pathCount) {
								PointF p1 = pathPoints.get(checkIndex);
								float localyk = p1.y - pMinY.y;
								if (localyk < -0.001f && p1.x != pMinY.x) {
									float fx = plotLeft - axisMin / priceStep;// 价格为0处的横坐标
									float hyk = p1.y - pMinY.y;// 两点之间正负收益差
									float heng = fx - p1.x;// 获取系数
									float offsetY = hyk * heng / (p1.x - pMinY.x);// 价格为0处与p1的纵向差
									float edgeY = p1.y + offsetY;
									maxLossRatio = (bottomLevelY - edgeY) * profitScale;// 亏损
								}
							}
						}
					}
				}

			}

			// Each crossing's x is converted back to a price; with axisMin 2.25 and 0.002 per
			// pixel, a crossing 150 px right of plotLeft gives 2.55. Crossings beyond the second
			// are ignored.
			if (crossCount <= 0) {
				targetPrice1 = -1;
				targetPrice2 = -1;
			} else if (crossCount == 1) {// 只一个穿插点
				if (crossIndexes[0] >= 0 && crossIndexes[0] < pathPoints.size()) {
					PointF pp1 = pathPoints.get(crossIndexes[0]);
					targetPrice1 = axisMin + (pp1.x - plotLeft) * priceStep;
					targetPrice2 = -1;
				}
			} else {// 两个穿插点
				if (crossIndexes[0] >= 0 && crossIndexes[0] < pathPoints.size()) {
					PointF pp1 = pathPoints.get(crossIndexes[0]);
					targetPrice1 = axisMin + (pp1.x - plotLeft) * priceStep;
				}
				if (crossIndexes[1] >= 0 && crossIndexes[1] < pathPoints.size()) {
					PointF pp1 = pathPoints.get(crossIndexes[1]);
					targetPrice2 = axisMin + (pp1.x - plotLeft) * priceStep;
				}
				return;
			}
		}

		/**
		 * Fills profitRecords with the model-priced profit of the position at 120 evenly spaced
		 * underlying prices, then sets the curve's pixel scale. It reads priceAxis and plotWidth,
		 * so it must run after computeProfitPoints.
		 */
		private void computeTheoryProfit() {
			if (optionRecord1 == null) {
				return;
			}
			if (underlyingRecord == null)
				return;
			if (profitRecords == null) {
				profitRecords = new ArrayList<TagLocalTheoryProfitRecord>();
			}
			profitRecords.clear();
			// These locals shadow the outer strike fields and leave those fields unchanged.
			float strikePrice1 = -1;
			float strikePrice2 = -1;
			int strikeDate1 = 0;
			int strikeDate2 = 0;

			if (optionRecord1 != null) {
				strikePrice1 = optionRecord1.OptionRecord.StrikePrice;
				strikeDate1 = optionRecord1.OptionRecord.StrikeDate;
			}
			if (optionRecord2 != null) {
				strikePrice2 = optionRecord2.OptionRecord.StrikePrice;
				strikeDate2 = optionRecord2.OptionRecord.StrikeDate;
			}

			int count = priceAxis.length;
			if (count <= 0) {
				return;
			}

			// Samples start at the first tick and advance by 1/120 of the range, so the last of
			// the 120 samples falls one step short of the right edge.
			float priceStep = (priceAxis[priceAxis.length - 1] - priceAxis[0]) / 120;

			double time1 = 0;
			if (optionRecord1 != null) {
				time1 = PbViewTools.getYearsDruationFromToday(strikeDate1);
			}
			double time2 = 0;
			if (optionRecord2 != null) {
				time2 = PbViewTools.getYearsDruationFromToday(strikeDate2);
			}
			float uPrice = PbViewTools.getPriceByFieldNo(5, underlyingRecord);
			for (int i = 0; i < 120; i++) {
				TagLocalTheoryProfitRecord r = new TagLocalTheoryProfitRecord();

				float samplePrice = priceAxis[0] + i * priceStep;
				double profit1 = 0;
				double profit2 = 0;
				if (optionRecord1 != null) {
					float optionPrice = PbViewTools.getPriceByFieldNo(5, optionRecord1);
					// The model value at each sample price uses the option's historical
					// volatility, the shared risk-free rate and the time to expiry in years. A
					// bought leg earns that value minus the premium paid, and a sold leg earns the
					// premium minus that value.
					profit1 = PbFinanceModel.GetOptionBSPrice(optionRecord1.OptionRecord.OptionCP, 0, samplePrice, strikePrice1,
							optionRecord1.OptionRecord.HisVolatility, PbViewTools.m_dRateWithoutRisk, time1);
					if (direction1.equals("0")) {// 买入
						profit1 -= optionPrice;
					} else {// 卖出
						profit1 = optionPrice - profit1;
					}
				}
				if (optionRecord2 != null) {
					float optionPrice = PbViewTools.getPriceByFieldNo(5, optionRecord2);
					profit2 = PbFinanceModel.GetOptionBSPrice(optionRecord2.OptionRecord.OptionCP, 0, samplePrice, strikePrice2,
							optionRecord2.OptionRecord.HisVolatility, PbViewTools.m_dRateWithoutRisk, time2);
					if (direction2.equals("0")) {// 买入
						profit2 -= optionPrice;
					} else {// 卖出
						profit2 = optionPrice - profit2;
					}
				}
				r.mfTheoryProfit = (float) (profit1 + profit2);
				profitRecords.add(r);
			}

			if (profitRecords == null) {
				return;
			}
			// One sample per 1/120 of the plot width, matching the price step used for sampling.
			theoryStepX = plotWidth / 120.0;
			int size = profitRecords.size();
			if (size <= 0) {
				return;
			}
			float maxValue = 0;
			float minValue = 0;
			for (int i = 0; i < size; i++) {
				TagLocalTheoryProfitRecord r = profitRecords.get(i);
				maxValue = Math.max(r.mfTheoryProfit, maxValue);
				minValue = Math.min(r.mfTheoryProfit, minValue);
			}
			// The largest absolute profit maps to half the plot height; an all-zero curve uses 10
			// instead, so the scale stays finite and the line lies on the zero line.
			float distanceValue = Math.max(Math.abs(minValue), Math.abs(maxValue));
			if (distanceValue == 0) {
				distanceValue = 10;
			}
			if (distanceValue > 0)
				theoryScaleY = plotHeight / 2 / distanceValue;
		}

		/**
		 * 更新整个盈亏图的数据
		 */
		public void updateAllData() {
			// Layout metrics come first because the point computation divides by plotWidth and
			// plotHeight; invalidate then schedules onDraw with the new values.
			updateLayoutMetrics();
			computeProfitPoints();
			computeTheoryProfit();
			invalidate();
		}

		/**
		 * 绘制内容
		 */
		private void drawContent(Canvas canvas) {
			updateProfit(canvas);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			// A new size recomputes the plot rectangle and, from it, the points and axes.
			if (changed) {
				bounds.set(left, top, right, bottom);
				updateAllData();
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			drawContent(canvas);
		}

		/**
		 * 绘制盈亏图
		 */
		public void updateProfit(Canvas canvas) {
			drawBackground(canvas);
			drawScale(canvas);
			drawProfitLine(canvas);
			drawTodayProfitLine(canvas);
		}

		/**
		 * 画背景线
		 */
		protected void drawBackground(Canvas canvas) {
			// 画横线 8 格
			paint.setAntiAlias(true);
			paint.setColor(Color.DKGRAY);
			paint.setStyle(Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setPathEffect(null);
			paint.setShader(null);

			for (int i = 0; i < AnalyseView_Profit_Num; i++) {
				// Index 4 is the zero line, which drawScale draws dashed instead of solid; y runs
				// from the bottom (i = 0) to the top (i = 8).
				if (i == 4) {
					continue;
				}
				float y = plotTop + plotHeight - (plotHeight * i / (AnalyseView_Profit_Num - 1));
				canvas.drawLine(plotLeft, y, plotLeft + plotWidth, y, paint);
			}

			for (int i = 0; i < AnalyseView_Price_Num; i++) {
				float x = plotLeft + (plotWidth * i / (AnalyseView_Price_Num - 1));
				canvas.drawLine(x, plotTop, x, plotTop + plotHeight, paint);
			}
			paint.setTextSize(fontSize);
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Align.RIGHT);
			String message = "收益";
			float textWidth = paint.measureText(message);
			float startX = plotLeft - textWidth - 2;

			PbViewTools.DrawText(canvas, message, (int) startX, (int) (startX + textWidth), (int) plotTop - 5, 0, paint);

			message = "价格";
			// The price label reuses the width measured for the profit label.
			startX = plotLeft + plotWidth - textWidth + 3;

			PbViewTools.DrawText(canvas, message, (int) startX, (int) (startX + textWidth), (int) (plotTop + plotHeight), 0, paint);
		}

		/**
		 * 画收益标签
		 */
		protected void drawScale(Canvas canvas) {
			// 画标签
			paint.setAntiAlias(true);
			paint.setColor(PbViewTools.getColor(1));
			paint.setStyle(Style.FILL_AND_STROKE);
			paint.setPathEffect(null);
			paint.setShader(null);
			// Labels cover ticks 0 to 7 only, so the top tick has none. The argument passed to
			// PbViewTools.getColor follows the tick's sign: 1 above zero, 0 on it, -1 below.
			for (int i = 0; i < AnalyseView_Profit_Num - 1; i++) {
				if (i > 4) {
					paint.setColor(PbViewTools.getColor(1));
				} else if (i == 4) {
					paint.setColor(PbViewTools.getColor(0));
				} else {
					paint.setColor(PbViewTools.getColor(-1));
				}

				String scale = PbViewTools.getStringByFloatPrice(scaleValues[i], 0, optionRecord1.PriceDecimal);
				float distanceX = paint.measureText(scale);
				float startX = plotLeft - distanceX - 3;
				PbViewTools.DrawText(canvas, scale, (int) startX, (int) plotLeft, (int) (plotTop + plotHeight - (plotHeight * i / (AnalyseView_Profit_Num - 1)) - 2 * fontHeight / 3), 0,
						paint);
			}

			// 画横坐标
			int gx = 6;// 横坐标格数
			paint.setColor(Color.GRAY);
			// Six labels at plotWidth * i / 6 line up with the vertical grid; the rightmost tick,
			// priceAxis[6], gets no label.
			for (int i = 0; i < gx; i++) {
				String scale = PbViewTools.getStringByFloatPrice(priceAxis[i], 0, optionRecord1.PriceDecimal);
				float distanceX = paint.measureText(scale);
				float startX = plotLeft + (plotWidth * i / gx) - distanceX / 2;
				PbViewTools.DrawText(canvas, scale, (int) startX, (int) (startX + distanceX), (int) (plotTop + plotHeight + 3), 0, paint);
			}

			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);// 抗锯齿
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 3, 2 }, 0);
			paint.setPathEffect(dashPathEffect);
			float startY = plotTop + plotHeight / 2;
			Path dashPath = new Path();
			dashPath.moveTo(plotLeft, startY);
			dashPath.lineTo(plotLeft + plotWidth, startY);
			canvas.drawPath(dashPath, paint);
		}

		/**
		 * 绘制到期盈亏折线
		 */
		protected void drawProfitLine(Canvas canvas) {
			// Fills the area between the payoff and the zero line, with one color for profit and
			// another for loss. It then overlays the payoff line, the zero-crossing markers and
			// the underlying's current price.
			if (strikeCount <= 0) {
				return;
			}
			linePaint.setAntiAlias(true);
			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.FILL_AND_STROKE);
			linePaint.setStrokeWidth(1);
			linePaint.setColor(0xFFFB494C);
			Path profitPath = new Path();
			Path losPath = new Path();
			int size = pathPoints.size();
			// With no crossing, the whole polygon has one sign, taken from point 1, the left
			// profit point; a point below the middle line means loss.
			if (crossCount <= 0) {// 没有穿插点
				if (size > 1) {
					PointF pp1 = pathPoints.get(0);
					boolean isY = false;// 是否盈利
					PointF pp2 = pathPoints.get(1);
					if (pp2.y > (plotTop + plotHeight / 2)) {
						linePaint.setColor(0xFF3DC33E);
						isY = false;
					} else {
						linePaint.setColor(0xFFFB494C);
						isY = true;
					}
					if (isY) {// 盈利路线
						profitPath.moveTo(pp1.x, pp1.y);
						for (int i = 1; i < size; i++) {
							PointF pp = pathPoints.get(i);
							profitPath.lineTo(pp.x, pp.y);
						}
						profitPath.lineTo(pp1.x, pp1.y);
						canvas.drawPath(profitPath, linePaint);
					} else {
						losPath.moveTo(pp1.x, pp1.y);
						for (int i = 1; i < size; i++) {
							PointF pp = pathPoints.get(i);
							losPath.lineTo(pp.x, pp.y);
						}
						losPath.lineTo(pp1.x, pp1.y);
						canvas.drawPath(losPath, linePaint);
					}
				}
			} else if (crossCount == 1) {
				// Round one fills from index 0 up to the crossing at cc and closes back to its
				// start. Round two starts at the crossing and, meeting no later crossing, runs to
				// the last point. Each piece's color comes from the point right after its start.
				// Pieces of the same sign share one Path, so redrawing it repaints earlier pieces
				// in that same color.
				int cc = crossIndexes[0];
				int lastIndex = 0;

				for (int j = 0; j < crossCount + 1; j++) {
					int index = lastIndex;
					if (index < 0 || index >= size) {
						continue;
					}
					if (index + 1 < size) {
						PointF pp1 = pathPoints.get(index);
						boolean isY = false;// 是否盈利
						PointF pp2 = pathPoints.get((index + 1));
						if (pp2.y > (plotTop + plotHeight / 2)) {
							linePaint.setColor(0xFF3DC33E);
							isY = false;
						} else {
							linePaint.setColor(0xFFFB494C);
							isY = true;
						}

						if (isY) {// 盈利路线
							profitPath.moveTo(pp1.x, pp1.y);
							for (int i = index + 1; i < size; i++) {
								PointF pp = pathPoints.get(i);
								profitPath.lineTo(pp.x, pp.y);
								if (i == cc) {
									lastIndex = cc;
									break;
								}
							}
							profitPath.lineTo(pp1.x, pp1.y);
							canvas.drawPath(profitPath, linePaint);
						} else {
							losPath.moveTo(pp1.x, pp1.y);
							for (int i = index + 1; i < size; i++) {
								PointF pp = pathPoints.get(i);
								losPath.lineTo(pp.x, pp.y);
								if (i == cc) {
									lastIndex = cc;
									break;
								}
							}
							losPath.lineTo(pp1.x, pp1.y);
							canvas.drawPath(losPath, linePaint);
						}
					}
				}
			} else {// 有两个穿插点
				// Same walk with up to three pieces, each ending at whichever of the two crossings
				// comes next.
				int cc1 = crossIndexes[0];
				int cc2 = crossIndexes[1];
				int lastIndex = 0;

				for (int j = 0; j < crossCount + 1; j++) {// 几个穿插点绘制几轮
					int index = lastIndex;
					if (index < 0 || index >= size) {
						continue;
					}
					if (index + 1 < size) {
						PointF pp1 = pathPoints.get(index);
						boolean isY = false;// 是否盈利
						PointF pp2 = pathPoints.get((index + 1));
						if (pp2.y > (plotTop + plotHeight / 2)) {
							linePaint.setColor(0xFF3DC33E);
							isY = false;
						} else {
							linePaint.setColor(0xFFFB494C);
							isY = true;
						}
						if (isY) {// 盈利路线
							profitPath.moveTo(pp1.x, pp1.y);
							for (int i = index + 1; i < size; i++) {
								PointF pp = pathPoints.get(i);
								profitPath.lineTo(pp.x, pp.y);
								if (i == cc1 || i == cc2) {
									lastIndex = i;
									break;
								}
							}
							profitPath.lineTo(pp1.x, pp1.y);
							canvas.drawPath(profitPath, linePaint);
						} else {
							losPath.moveTo(pp1.x, pp1.y);
							for (int i = index + 1; i < size; i++) {
								PointF pp = pathPoints.get(i);
								losPath.lineTo(pp.x, pp.y);
								if (i == cc1 || i == cc2) {
									lastIndex = i;
									break;
								}
							}
							losPath.lineTo(pp1.x, pp1.y);
							canvas.drawPath(losPath, linePaint);
						}
					}
				}
			}

			// The payoff line is drawn over the fills through the edge and strike points only,
			// leaving out the zero-line end points.
			linePaint.setColor(Color.argb(255, 250, 235, 0));
			linePaint.setStrokeWidth(3);
			canvas.drawLine(leftProfitPoint.x, leftProfitPoint.y, strikePoint1.x, strikePoint1.y, linePaint);
			if (strikeCount > 1) {// 在strikePoint1与strikePoint2连线
				canvas.drawLine(strikePoint1.x, strikePoint1.y, strikePoint2.x, strikePoint2.y, linePaint);
				canvas.drawLine(strikePoint2.x, strikePoint2.y, rightProfitPoint.x, rightProfitPoint.y, linePaint);
			} else {
				canvas.drawLine(strikePoint1.x, strikePoint1.y, rightProfitPoint.x, rightProfitPoint.y, linePaint);
			}

			paint.setColor(Color.GRAY);
			paint.setAntiAlias(true);// 抗锯齿
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 3, 2 }, 0);
			paint.setPathEffect(dashPathEffect);
			Path dashPath = new Path();
			// The zero-crossing prices are recomputed here with the same formula as in
			// computeProfitPoints.
			if (crossCount <= 0) {// 没有交点
				targetPrice1 = -1;
				targetPrice2 = -1;
			} else if (crossCount == 1) {// 一个交点
				if (crossIndexes[0] >= 0 && crossIndexes[0] < pathPoints.size()) {
					PointF pp1 = pathPoints.get(crossIndexes[0]);
					// 在目标位置画虚线
					dashPath.moveTo(pp1.x, plotTop + plotHeight / 4);
					dashPath.lineTo(pp1.x, plotTop + 3 * plotHeight / 4);
					canvas.drawPath(dashPath, paint);
					// 标注目标价格
					linePaint.setAntiAlias(true);
					linePaint.setColor(Color.TRANSPARENT);
					linePaint.setTextSize(fontSize);
					float targetPx1 = pp1.x;
					targetPrice1 = axisMin + (pp1.x - plotLeft) * priceStep;
					targetPrice2 = -1;
					String tx1 = PbViewTools.getStringByFloatPrice(targetPrice1, 0, optionRecord1.PriceDecimal);

					float width = linePaint.measureText(tx1);
					linePaint.setStrokeWidth(0);
					linePaint.setColor(Color.GRAY);
					linePaint.setStyle(Style.FILL_AND_STROKE);
					canvas.drawText(tx1, targetPx1 - width / 2 - 1, plotTop + 3 * plotHeight / 4, linePaint);
				}
			} else {// 两个交点
				if (crossIndexes[0] >= 0 && crossIndexes[0] < pathPoints.size()) {
					PointF pp1 = pathPoints.get(crossIndexes[0]);
					// 在目标位置画虚线
					dashPath.moveTo(pp1.x, plotTop + plotHeight / 4);
					dashPath.lineTo(pp1.x, plotTop + 3 * plotHeight / 4);
					canvas.drawPath(dashPath, paint);
					// 标注目标价格
					linePaint.setAntiAlias(true);
					linePaint.setColor(Color.TRANSPARENT);
					linePaint.setTextSize(fontSize);
					float targetPx1 = pp1.x;
					targetPrice1 = axisMin + (pp1.x - plotLeft) * priceStep;
					String tx1 = PbViewTools.getStringByFloatPrice(targetPrice1, 0, optionRecord1.PriceDecimal);
					float width = linePaint.measureText(tx1);

					linePaint.setStrokeWidth(0);
					linePaint.setColor(Color.GRAY);
					linePaint.setStyle(Style.FILL_AND_STROKE);
					// With two crossings, the first label goes at one quarter of the height and
					// the second at three quarters, so nearby labels do not overlap.
					canvas.drawText(tx1, targetPx1 - width / 2 - 1, plotTop + plotHeight / 4, linePaint);
				}

				if (crossIndexes[1] >= 0 && crossIndexes[1] < pathPoints.size()) {
					PointF pp2 = pathPoints.get(crossIndexes[1]);
					// 在目标位置画虚线
					dashPath.moveTo(pp2.x, plotTop + plotHeight / 4);
					dashPath.lineTo(pp2.x, plotTop + 3 * plotHeight / 4);
					canvas.drawPath(dashPath, paint);

					// 标注目标价格
					linePaint.setAntiAlias(true);
					linePaint.setColor(Color.TRANSPARENT);
					linePaint.setTextSize(fontSize);
					float targetPx1 = pp2.x;
					targetPrice2 = axisMin + (pp2.x - plotLeft) * priceStep;
					String tx1 = PbViewTools.getStringByFloatPrice(targetPrice2, 0, optionRecord1.PriceDecimal);
					float width = linePaint.measureText(tx1);

					linePaint.setStrokeWidth(0);
					linePaint.setColor(Color.GRAY);
					linePaint.setStyle(Style.FILL_AND_STROKE);
					canvas.drawText(tx1, targetPx1 - width / 2 - 1, plotTop + 3 * plotHeight / 4, linePaint);
				}
			}

			// 画垂直线标志标的物当前价格
			float ratio = (priceAxis[priceAxis.length - 1] - priceAxis[0]);

			// 存在ratio为0的情况
			if (ratio != 0) {

				// The current underlying price is looked up from the market data manager by
				// option1's underlying market and code into a new record, rather than read from
				// underlyingRecord.
				PbStockRecord biaoRecord = new PbStockRecord();
				PbHQDataManager.getInstance().getHQData_QQ().searchBiaoDi(biaoRecord, optionRecord1.OptionRecord.StockMarket, optionRecord1.OptionRecord.StockCode);
				float x = PbViewTools.getPriceByFieldNo(5, biaoRecord);
				linePaint.setStrokeWidth(1.5f);
				linePaint.setColor(0xFF0D79FF);
				// Price maps linearly onto x over the tick range; with ticks 2.7..3.3 and a 600 px
				// plot, 3.0 lands 300 px right of plotLeft.
				float targetPx1 = plotLeft + (x - priceAxis[0]) * plotWidth / (priceAxis[priceAxis.length - 1] - priceAxis[0]);

				canvas.drawLine(targetPx1, plotTop, targetPx1, plotTop + plotHeight, linePaint);
				// 标注标的物价格
				linePaint.setAntiAlias(true);
				linePaint.setColor(0xFF0D79FF);
				linePaint.setTextSize(fontSize);
				String xx = PbViewTools.getStringByFloatPrice(x, 0, biaoRecord.PriceDecimal);
				float width = linePaint.measureText(xx);

				float height = PbViewTools.getFontHeight(fontSize);
				float left = targetPx1 - width / 2 - 1;
				// linePaint is in fill-and-stroke style here, so the rectangle becomes a filled
				// box at the bottom of the plot behind the white price text.
				canvas.drawRect(left, plotTop + plotHeight - height, targetPx1 + width / 2 - 1, plotTop + plotHeight, linePaint);
				linePaint.setStrokeWidth(0);
				linePaint.setColor(Color.WHITE);
				linePaint.setStyle(Style.FILL_AND_STROKE);
				canvas.drawText(xx, left, plotTop + plotHeight - 3, linePaint);
			}
		}

		/**
		 * 绘制当天盈亏线
		 */
		protected void drawTodayProfitLine(Canvas canvas) {
			// Draws the theoretical curve left to right, one sample per theoryStepX pixels, with
			// zero profit on the middle line.
			if (null == profitRecords)
				return;

			int count = profitRecords.size();
			if (count <= 0)
				return;

			linePaint.setAntiAlias(true);

			linePaint.setPathEffect(null);
			linePaint.setStyle(Style.STROKE);
			linePaint.setStrokeWidth(2);

			linePaint.setColor(0xFFE596F9);

			float bottomValue = 0;// 零收益基准
			double lastX = plotLeft;
			double curX = plotLeft;
			TagLocalTheoryProfitRecord r = null;
			Path path = new Path();
			for (int i = 0; i < count; i++) {
				r = profitRecords.get(i);
				if (r == null)
					continue;
				float price = r.mfTheoryProfit;
				// y uses theoryScaleY, so the curve's height follows its own extremes rather than
				// the profit tick labels.
				double curY = plotTop + plotHeight / 2 - (price - bottomValue) * theoryScaleY;
				if (i == 0) {
					path.moveTo((float) lastX, (float) curY);
				} else {
					curX += theoryStepX;
					path.lineTo((float) curX, (float) curY);
				}
			}
			canvas.drawPath(path, linePaint);
		}

	}

	/**
	 * Set by the constructor and updateData; optionRecord1 must be non-null for the chart methods
	 * that format labels with its PriceDecimal.
	 */
	private PbStockRecord optionRecord1;
	private PbStockRecord optionRecord2;
	private PbStockRecord underlyingRecord;
	/**
	 * "0" means buy and anything else means sell; fixed at construction.
	 */
	private String direction1;
	private String direction2;

	/**
	 * Replaces the three records and recomputes; the buy/sell directions stay as given to the
	 * constructor.
	 */
	public void updateData(PbStockRecord option1, PbStockRecord option2, PbStockRecord underlying) {
		optionRecord1 = option1;
		optionRecord2 = option2;
		underlyingRecord = underlying;
		updateAllData();
	}

	public void updateAllData() {
		// glView exists once initGLView has run, which the constructor does before its own first
		// call here.
		if (glView != null) {
			this.glView.updateAllData();
		}
	}
}
