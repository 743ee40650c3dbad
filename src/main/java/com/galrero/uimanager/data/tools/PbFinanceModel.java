/*
 * Prices European options with the Black–Scholes formula, using the approximate normal
 * distribution function below; the type argument is not read.
 */
package com.galrero.uimanager.data.tools;

/**
 * Option pricing for the 3V analysis chart.
 */
public class PbFinanceModel {

    /**
     * Black–Scholes value of a European option.
     *
     * @param optionCP 0 call, 1 put
     * @param type     the pricing model; 0 is Black–Scholes, the only one there is
     * @param years    time to expiry; at or after expiry the value is the intrinsic value
     */
    public static double GetOptionBSPrice(int optionCP, int type, double underlyingPrice, double strikePrice,
                                          double volatility, double riskFreeRate, double years) {
        if (years <= 0 || volatility <= 0) {
            // Zero time or volatility leaves only the intrinsic value: a call on 3.1 struck at 3.0
            // gives 0.1, and the put gives 0.
            return Math.max(0, optionCP == 0 ? underlyingPrice - strikePrice : strikePrice - underlyingPrice);
        }
        double d1 = (Math.log(underlyingPrice / strikePrice) + (riskFreeRate + volatility * volatility / 2) * years)
                / (volatility * Math.sqrt(years));
        double d2 = d1 - volatility * Math.sqrt(years);
        double discount = strikePrice * Math.exp(-riskFreeRate * years);
        if (optionCP == 0) {
            return underlyingPrice * normal(d1) - discount * normal(d2);
        }
        // The put uses N(-x) = 1 - N(x) on the same d1 and d2, so it needs no separate call price.
        return discount * normal(-d2) - underlyingPrice * normal(-d1);
    }

    /** the standard normal distribution function (Abramowitz and Stegun 26.2.17, error < 7.5e-8) */
    private static double normal(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        // tail depends only on |x|, so the two branches mirror each other. At x = 0, t is 1, the
        // polynomial sums to about 1.2533 and tail to 0.5, giving 0.5.
        return x >= 0 ? 1 - tail : tail;
    }
}
