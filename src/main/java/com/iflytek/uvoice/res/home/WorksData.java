package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Works;

import java.io.Serializable;
import java.util.List;

/**
 * The samples section: sample works made with real voices and with synthesised voices.
 */
public class WorksData implements Serializable {

	/**
	 * Either list may be null; WorksAdapterItem then leaves out that page.
	 */
	public List<Works> realWorks;
	public List<Works> synthWorks;
}
