/*
 * Turns coded profile numbers into display text. Most single-value getters return null when the
 * context is null and an empty string when the code is zero or negative. Otherwise they either
 * fill a format string from the app's resources or look the code up in a map loaded through
 * ResourceBiz, where an unknown code also yields an empty string. The spouse-selection getters
 * take a lower and an upper bound, turn out-of-range bounds into an open end, and pick the below,
 * above or range format to match. getUserIntro joins several single-value results with spaces.
 */
package com.ralderex.renrencupid.model.dpo;

import android.content.Context;
import android.util.SparseArray;

import com.ralderex.renrencupid.R;
import com.ralderex.renrencupid.controller.ResourceBiz;
import com.ralderex.renrencupid.utils.ExtLog;

import java.util.AbstractMap;
import java.util.List;

public final class UserInfoHelper {
	private static ExtLog elog         = new ExtLog(4, ExtLog.TurnOn);
	
	/**
	 * Private so the class cannot be instantiated from outside; every method is static.
	 */
	private UserInfoHelper() {
	}
	
	/**
	 * The age is passed as text into the age_format resource, so that format must take a string
	 * argument; an age of 28 fills it with "28".
	 */
	public static String getAge(Context context, int age) {
		String sAge = null;
		
		if (null == context) {
			sAge = null;
		} else if (0 < age) {
			String format = context.getResources().getString(R.string.age_format);
			sAge = String.format(format, String.valueOf(age));
		} else {
			sAge = new String("");
		}
		
		return sAge;
	}

	public static String getCarSituation(Context context, int car) {
		String sCar = null;
		
		if (null == context) {
			sCar = null;
		} else if (0 < car) {
			// A new ResourceBiz is built on each call and the map comes from the car XML resource.
			// get(car, "") turns a code missing from the map into an empty string rather than
			// null.
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> carMap = resBiz.getResourceMap(R.xml.car);
			sCar = carMap.get(car, "");
		} else {
			sCar = new String("");
		}
		
		return sCar;
	}
	
	public static String getConstellation(Context context, int cons) {
		String sCons = null;
		
		if (null == context) {
			sCons = null;
		} else if (0 < cons) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> consMap = resBiz.getResourceMap(R.xml.constellation);
			sCons = consMap.get(cons, "");
		} else {
			sCons = new String("");
		}
		
		return sCons;
	}
	
	public static String getEducation(Context context, int edu) {
		String sEdu = null;
		
		if (null == context) {
			sEdu = null;
		} else if (0 < edu) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> degreeMap = resBiz.getResourceMap(R.xml.degree);
			sEdu = degreeMap.get(edu, "");
		} else {
			sEdu = new String("");
		}
		
		return sEdu;
	}
	
	public static String getHeight(Context context, int height) {
		String sHeight = null;
		
		if (null == context) {
			sHeight = null;
		} else if (0 < height) {
			String format = context.getResources().getString(R.string.height_format);
			sHeight = String.format(format, String.valueOf(height));
		} else {
			sHeight = new String("");
		}
		
		return sHeight;
	}
	
	public static String getHomeRanking(Context context, int home) {
		String sHome = null;
		
		if (null == context) {
			sHome = null;
		} else if (0 < home) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> seniorityMap = resBiz.getResourceMap(R.xml.seniority);
			sHome = seniorityMap.get(home, "");
		} else {
			sHome = new String("");
		}
		
		return sHome;
	}

	public static String getHousingSituation(Context context, int housing) {
		String sHousing = null;
		
		if (null == context) {
			sHousing = null;
		} else if (0 < housing) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> estateMap = resBiz.getResourceMap(R.xml.estate);
			sHousing = estateMap.get(housing, "");
		} else {
			sHousing = new String("");
		}
		
		return sHousing;
	}

	public static String getNation(Context context, int nation) {
		String sNation = null;
		
		if (null == context) {
			sNation = null;
		} else if (0 < nation) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> nationMap = resBiz.getResourceMap(R.xml.nationality);
			sNation = nationMap.get(nation, "");
		} else {
			sNation = new String("");
		}
		
		return sNation;
	}

	public static String getProfession(Context context, int profession) {
		String sProfession = null;
		
		if (null == context) {
			sProfession = null;
		} else if (0 < profession) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> industryMap = resBiz.getResourceMap(R.xml.industry);
			sProfession = industryMap.get(profession, "");
		} else {
			sProfession = new String("");
		}
		
		return sProfession;
	}
	
	public static String getReligion(Context context, int religion) {
		String sReligion = null;
		
		if (null == context) {
			sReligion = null;
		} else if (0 < religion) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> religionMap = resBiz.getResourceMap(R.xml.religion);
			sReligion = religionMap.get(religion, "");
		} else {
			sReligion = new String("");
		}
		
		return sReligion;
	}
	
	public static String getResidence(Context context, int residence) {
		String sResidence = null;
		
		if (null == context) {
			sResidence = null;
		} else if (0 < residence) {
			ResourceBiz resBiz = new ResourceBiz(context);
			// getResourceAreaItem returns a list of name entries for the code. The first entry's
			// value is used alone unless exactly two come back, in which case both are combined
			// through address_format. The list must not be empty, since the first entry is read
			// unconditionally.
			List<AbstractMap.SimpleEntry<String, String> > adds = resBiz.getResourceAreaItem(residence);
			sResidence = adds.get(0).getValue();
			
			if (2 == adds.size()) {
				String sCity = adds.get(1).getValue();
				String format = context.getResources().getString(R.string.address_format);
				sResidence = String.format(format, sResidence, sCity);
			}
		} else {
			sResidence = new String("");
		}
		
		return sResidence;
	}
	
	public static String getSalaryRange(Context context, int salary) {
		String sSalary = null;
		
		if (null == context) {
			sSalary = null;
		} else if (0 < salary) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> incomeMap = resBiz.getResourceMap(R.xml.income);
			sSalary = incomeMap.get(salary, "");
		} else {
			sSalary = new String("");
		}
		
		return sSalary;
	}
	
	public static String getSelectionSpouseAge(Context context, int min, int max) {
		String sAge = null;
		
		if (null == context) {
			sAge = null;
		} else {
			// Ages outside 0..99 become 0, which stands for an open bound. Example: min 25 and max
			// 150 become min 25 and max 0, so the age_format_above text is filled with "25".
			if (100 <= min ||
				0 > min) {
				min = 0;
			}
			if (100 <= max ||
				0 > max) {
				max = 0;
			}
			
			// With both ends open the result is an empty string, unlike the height, residence and
			// salary selections, which return the infinite resource text.
			if (0 == min &&
				0 == max) {
				sAge = new String("");
			} else if (0 == min) {
				String format = context.getResources().getString(R.string.age_format_bellow);
				sAge = String.format(format, String.valueOf(max));
			} else if (0 == max) {
				String format = context.getResources().getString(R.string.age_format_above);
				sAge = String.format(format, String.valueOf(min));
			} else {
				String format = context.getResources().getString(R.string.age_format_area);
				sAge = String.format(format, String.valueOf(min), String.valueOf(max));
			}
		}
		
		return sAge;
	}

	public static String getSelectionSpouseEducation(Context context, int edu) {
		String sEdu = null;
		
		if (null == context) {
			sEdu = null;
		} else if (0 < edu) {
			ResourceBiz resBiz = new ResourceBiz(context);
			SparseArray<String> eduMap = resBiz.getResourceMap(R.xml.degree_range);
			sEdu = eduMap.get(edu, "");
		} else {
			sEdu = new String("");
		}
		
		return sEdu;
	}
	
	public static String getSelectionSpouseHeight(Context context, int min, int max) {
		String sHeight = null;
		
		if (null == context) {
			sHeight = null;
		} else {
			// Only negatives are clamped here; heights have no upper cut-off, so 0 is the only
			// open-bound value.
			if (0 > min) {
				min = 0;
			}
			if (0 > max) {
				max = 0;
			}
			
			if (0 == min &&
				0 == max) {
				sHeight = context.getString(R.string.infinite);
			} else if (0 == min) {
				String format = context.getResources().getString(R.string.height_format_bellow);
				sHeight = String.format(format, String.valueOf(max));
			} else if (0 == max) {
				String format = context.getResources().getString(R.string.height_format_above);
				sHeight = String.format(format, String.valueOf(min));
			} else {
				String format = context.getResources().getString(R.string.height_format_area);
				sHeight = String.format(format, String.valueOf(min), String.valueOf(max));
			}
		}
		
		return sHeight;
	}

	public static String getSelectionSpouseResidence(Context context, int residence) {
		String sResidence = null;
		
		if (null == context) {
			sResidence = null;
		} else {
			// Zero means no preference and shows the infinite text. Other codes go through
			// getResidence, which gives an empty string for negatives.
			if (0 == residence) {
				sResidence = context.getString(R.string.infinite);
			} else {
				sResidence = getResidence(context, residence);
			}
		}
		
		return sResidence;
	}
	
	public static String getSelectionSpouseSalary(Context context, int min, int max) {
		String sSalary = null;
		
		if (null == context) {
			sSalary = null;
		} else {
			// income levels range from 1 to 7
			if (0 >= min) {
				// Bounds are clamped into 1..7, so 1 as the minimum and 7 as the maximum act as
				// open ends. Example: min 0 and max 3 become 1 and 3, so the below format is
				// filled with entry 3 of the income2 map.
				min = 1;
			}
			if (7 < min) {
				min = 7;
			}
			if (0 >= max) {
				max = 1;
			}
			if (7 < max) {
				max = 7;
			}
			
			ResourceBiz rb = new ResourceBiz(context);
			// Each bound takes its text from its own map: income1 for the lower bound and income2
			// for the upper.
			SparseArray<String> minMap = rb.getResourceMap(R.xml.income1);
			SparseArray<String> maxMap = rb.getResourceMap(R.xml.income2);
			
			// Both ends at the clamp limits cover the full range and yield the infinite text.
			if (1 == min &&
				7 == max) {
				sSalary = context.getString(R.string.infinite);
			} else if (1 == min) {
				String sMax = maxMap.get(max, "");
				String format = context.getResources().getString(R.string.income_format_bellow);
				sSalary = String.format(format, sMax);
			} else if (7 == max) {
				String sMin = minMap.get(min, "");
				String format = context.getResources().getString(R.string.income_format_above);
				sSalary = String.format(format, sMin);
			} else {
				String sMin = minMap.get(min, "");
				String sMax = maxMap.get(max, "");
				String format = context.getResources().getString(R.string.income_format_area);
				sSalary = String.format(format, sMin, sMax);
			}
		}
		
		return sSalary;
	}
	
	/**
	 * Parts are appended in the order residence, education, age, height, and each non-empty one
	 * except height is followed by a space. Example: a residence "X" and an age "Y", with
	 * education and height unset, give "X Y " with a trailing space.
	 */
	public static String getUserIntro(Context context, int residence, int education, int age, int height) {
		String sIntro = null;
		
		if (null == context) {
			sIntro = null;
		} else {
			StringBuilder intro = new StringBuilder();
			String sInfo = null;
			
			sInfo = getResidence(context, residence);
			if (0 < sInfo.length()) {
				intro.append(sInfo);
				intro.append(" ");
			}
			sInfo = getEducation(context, education);
			if (0 < sInfo.length()) {
				intro.append(sInfo);
				intro.append(" ");
			}
			sInfo = getAge(context, age);
			if (0 < sInfo.length()) {
				intro.append(sInfo);
				intro.append(" ");
			}
			sInfo = getHeight(context, height);
			if (0 < sInfo.length()) {
				intro.append(sInfo);
			}
			
			// An intro with no known parts becomes an empty string, not null.
			if (0 < intro.length()) {
				sIntro = intro.toString();
			} else {
				sIntro = new String("");
			}
		}
		
		return sIntro;
	}

	/**
	 * Follows the same pattern as age and height, passing the number as text into weight_format.
	 * Zero or negative weights, including the -1 unset value from UserDetail, give an empty
	 * string.
	 */
	public static String getWeight(Context context, int weight) {
		String sWeight = null;
		
		if (null == context) {
			sWeight = null;
		} else if (0 < weight) {
			String format = context.getResources().getString(R.string.weight_format);
			sWeight = String.format(format, String.valueOf(weight));
		} else {
			sWeight = new String("");
		}
		
		return sWeight;
	}
}
