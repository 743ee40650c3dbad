package com.galrero.pbmobile.stockdetail;

/**
 * The landscape detail of options (stock options and options on futures), shown as that of
 * futures.
 */
public class PbQiQuanDetaiLandscapelFragment extends PbQiHuoDetailLandscapeFragment {
}
