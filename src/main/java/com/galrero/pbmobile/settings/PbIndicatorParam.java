/*
 * Holds one indicator parameter with its hints, default and user values, and the allowed range
 * read from a hint; checkUserParamValid tests the user value against that range.
 */
package com.galrero.pbmobile.settings;

import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;

public class PbIndicatorParam
{
	public String prevHint;
	public String nextHint;
	public String defaultParam;
	public String userParam;

	public double paramMaxValue;
	public double paramMinValue;

	public String indicatorId;

	public PbIndicatorParam(String indicatorId, String prevHint, String nextHint, String defaultParam, String userParam)
	{
		this.indicatorId = indicatorId;
		this.prevHint = prevHint;
		this.nextHint = nextHint;
		this.defaultParam = defaultParam;
		this.userParam = userParam;
		// The range comes from the prev hint, and from the next hint only if the prev hint yields
		// none; if neither parses, both bounds stay 0.
		if(!parseParamRange(prevHint)){
			parseParamRange(nextHint);
		}
	}

	private boolean parseParamRange(String hint)
	{
		if(!TextUtils.isEmpty(hint)){
			int bIndex = hint.indexOf('(');
			int eIndex = hint.indexOf(')');
			if(bIndex >= 0 && eIndex > bIndex){
				// The text between the first '(' and the first ')' must split into exactly two
				// parts on " -- "; for example "(1 -- 100)" gives min 1 and max 100.
				String rangeInfo = hint.substring(bIndex + 1 , eIndex);
				String[] range = rangeInfo.split(" -- ");
				if(range != null && range.length == 2){
					paramMinValue = PbSTD.StringToDouble(range[0]);
					paramMaxValue = PbSTD.StringToDouble(range[1]);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 校验用户的参数是否有效
	 */
	public boolean checkUserParamValid()
	{
		if(userParam != null){
			if(userParam.isEmpty())
				return false;

			double userParamValue = PbSTD.StringToDouble(userParam);
			// Both bounds are inclusive.
			if(userParamValue < paramMinValue || userParamValue > paramMaxValue)
				return false;
			return true;
		}
		return false;
	}
}
