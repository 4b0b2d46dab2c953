package com.obbedex.housekeeping.basicservice.common.utils;

import com.foxinmy.weixin4j.mp.model.User;
import com.obbedex.housekeeping.basicservice.common.enums.AttendanceTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.SexTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.TimePeriodEnum;
import com.obbedex.housekeeping.basicservice.common.sql.SqlMapProvider;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderCommentLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgScheduleConfigEntity;
import com.obbedex.housekeeping.basicservice.module.platform.job.entity.MyJobInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.GoodsPriceEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerCategoryConfigEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.time.UserAttendanceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.impl.HouseWorkerCategoryConfigServiceImpl;
import com.obbedex.mycommon.orm.IEntity;

import java.awt.geom.Point2D;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helpers of the housekeeping business: order and worker money (in fen), schedules, addresses and
 * coordinates (longs scaled by GeoUtils.SCALE).
 */
public class HomeKeepingUtils {

	protected static final Logger logger = LoggerFactory.getLogger(HomeKeepingUtils.class);

	/** share of an order's payment counted as service output, in percent (80% since 2019-07-01) */
	public static int work_output_rate = 80;

	/** a day of a period: day of week (1 Monday .. 7 Sunday), day of month and time of day in ms */
	public static class PeriodTimeZone {
		/**
		 * Fields the period type does not parse stay 0.
		 */
		public int week;
		public int dayOfmonth;
		public long dayTime;
	}

	/** coordinates in degrees */
	public static class GeoInfo {
		public double lat;
		public double lng;
	}

	/** a new entity of the same class carrying only the id, for updates of single columns */
	@SuppressWarnings("unchecked")
	public static <T extends IEntity> T cloneEntityOnlyId(T entity) {
		if (entity == null)
			return null;
		// The entity class needs a no-argument constructor; otherwise IllegalStateException is
		// thrown.
		try {
			T clone = (T) entity.getClass().getDeclaredConstructor().newInstance();
			clone.setId(entity.getId());
			return clone;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** the text cut to at most maxLength characters */
	public static String trimString(String text, int maxLength) {
		// null stays null; a negative maxLength makes substring throw.
		if (text == null || text.length() <= maxLength)
			return text;
		return text.substring(0, maxLength);
	}

	public static boolean isValidId(Long id) {
		return id != null && id > 0;
	}

	public static boolean isMobilePhone(String mobile) {
		// Eleven digits with the second in 3-9, e.g. 13812345678.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}

	/** scaled coordinates that are set and inside the lat/lng ranges */
	public static boolean isValidLatLng(Long lat, Long lng) {
		// (0, 0) counts as unset coordinates.
		if (lat == null || lng == null || (lat == 0 && lng == 0))
			return false;
		// E.g. lat 91000000 (91 degrees) is out of range.
		return Math.abs(lat) <= 90 * GeoUtils.SCALE && Math.abs(lng) <= 180 * GeoUtils.SCALE;
	}

	/** the worker's home as (x lng, y lat) in degrees, or null without valid coordinates */
	public static Point2D.Double isValideWorkerLatLng(HouseWorkerUserEntity worker) {
		if (worker == null || !isValidLatLng(worker.getHomeLat(), worker.getHomeLng()))
			return null;
		// x is longitude, y latitude; e.g. 116397128 becomes 116.397128.
		return new Point2D.Double(worker.getHomeLng() * 1.0 / GeoUtils.SCALE, worker.getHomeLat() * 1.0 / GeoUtils.SCALE);
	}

	/** whether two scaled points are valid and at most maxDistance metres apart */
	public static boolean checkDistance(Long lat1, Long lng1, Long lat2, Long lng2, double maxDistance) {
		if (!isValidLatLng(lat1, lng1) || !isValidLatLng(lat2, lng2))
			return false;
		// The * 1.0 makes the division floating; long division would drop the fractional degrees.
		return GeoUtils.GetDistance(lat1 * 1.0 / GeoUtils.SCALE, lng1 * 1.0 / GeoUtils.SCALE, lat2 * 1.0 / GeoUtils.SCALE,
				lng2 * 1.0 / GeoUtils.SCALE) <= maxDistance;
	}

	/** geocoding needs an outside map service, which none is configured for: always null */
	public static GeoInfo getGeo(String city, String address) {
		return null;
	}

	/** community name without blanks and a trailing 小区/社区 */
	public static String calCommunityName(String community) {
		if (community == null)
			return null;
		String name = community.replaceAll("\\s+", "");
		// E.g. " 景园 小区" becomes "景园".
		return name.replaceAll("(小区|社区)$", "");
	}

	public static boolean compareAddress(UserAddressEntity a, UserAddressEntity b) {
		if (a == null || b == null)
			return false;
		// Parts are trimmed and null equals blank; comparison is case-sensitive.
		return same(a.getProvince(), b.getProvince()) && same(a.getCity(), b.getCity()) && same(a.getDistrict(), b.getDistrict())
				&& same(a.getCommunity(), b.getCommunity()) && same(a.getAddress(), b.getAddress());
	}

	private static boolean same(String a, String b) {
		return Objects.equals(StringUtils.trimToEmpty(a), StringUtils.trimToEmpty(b));
	}

	/** the first address of the list equal to the given one, or null */
	public static UserAddressEntity isAddressHave(List<UserAddressEntity> addressList, UserAddressEntity address) {
		if (address == null || addressList == null)
			return null;
		for (UserAddressEntity item : addressList)
			if (compareAddress(item, address))
				return item;
		return null;
	}

	/** a new WeChat user of the organisation's account from the WeChat profile */
	public static OrgUser4WechatEntity toWeiUser(Integer orgType, Long orgId, String weixinId, User wechatUser) {
		// wechatUser must not be null; createTime is now in ms.
		OrgUser4WechatEntity user = new OrgUser4WechatEntity();
		user.setOrgType(orgType);
		user.setOrgId(orgId);
		user.setWeixinId(weixinId);
		user.setOpenId(wechatUser.getOpenId());
		user.setUnionid(wechatUser.getUnionId());
		user.setNickName(wechatUser.getNickName());
		user.setUserName(wechatUser.getNickName());
		user.setSex(SexTypeEnum.toSexTypeFromWchat(wechatUser.getGender()));
		user.setCountry(wechatUser.getCountry());
		user.setProvince(wechatUser.getProvince());
		user.setCity(wechatUser.getCity());
		user.setHeadimgurl(wechatUser.getHeadimgurl());
		user.setHeadImage(wechatUser.getHeadimgurl());
		user.setCreateTime(System.currentTimeMillis());
		return user;
	}

	/** SexTypeEnum index of a sex given as text ("男"/"1" man, "女"/"2" woman) */
	public static int getSexType(String sex) {
		String s = StringUtils.trimToEmpty(sex);
		if (s.equals(SexTypeEnum.MAN.getName()) || s.equals("1"))
			return SexTypeEnum.MAN.getIndex();
		if (s.equals(SexTypeEnum.WOMAN.getName()) || s.equals("2"))
			return SexTypeEnum.WOMAN.getIndex();
		// Anything else, null included, is UNKOWN.
		return SexTypeEnum.UNKOWN.getIndex();
	}

	public static String hexString(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		// %02x prints a negative byte as its low eight bits, e.g. -1 as "ff".
		for (byte b : bytes)
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	/** copies the body of url to out; headers may be null */
	public static boolean downloadFile(String url, OutputStream out, Map<String, String> headers) {
		// out is not closed here. On failure the error is logged and false returned, possibly
		// after part of the body was written.
		try {
			URLConnection conn = new URL(url).openConnection();
			if (headers != null)
				headers.forEach(conn::setRequestProperty);
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(out);
			}
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	/** the mapped columns of the entity aliased to their properties, e.g. "id as id,name as name", for a select list */
	public static String getSelectSql(Class<? extends IEntity> entityClass) {
		return SqlMapProvider.getSelectSql(SqlMapProvider.getMetaPair(entityClass).first.getQuery(), null).trim();
	}

	public static String formatYMDTime(long time) {
		// Uses the JVM default time zone, like the other day and month helpers.
		return new SimpleDateFormat("yyyyMMdd").format(time);
	}

	public static long getBeginOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static long getBeginOfMonthDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getBeginOfDay(time));
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	public static long getEndOfMonthDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getBeginOfMonthDay(time));
		c.add(Calendar.MONTH, 1);
		// Minus 1 gives the last millisecond of the month, an inclusive end.
		return c.getTimeInMillis() - 1;
	}

	/** start of day dayOfMonth of month (1-based, may run past 12 into next years) of time's year */
	public static long getBeginOfMonthDay(long time, int month, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Starting from day 1 keeps set(MONTH) from rolling a 31st into the month after.
		c.setTimeInMillis(getBeginOfMonthDay(time));
		// Month 13 rolls into January of the next year.
		c.set(Calendar.MONTH, 0);
		c.add(Calendar.MONTH, month - 1);
		// Day 31 in a 30-day month becomes the 30th.
		c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return c.getTimeInMillis();
	}

	/** start of day weekDay (1 Monday .. 7 Sunday) of week weekOfYear (may run past the year) of time's year */
	public static long getBeginOfWeekDay(long time, int weekOfYear, int weekDay) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getBeginOfDay(time));
		// Week numbering follows the default locale's first day of week.
		c.set(Calendar.WEEK_OF_YEAR, 1);
		c.add(Calendar.WEEK_OF_YEAR, weekOfYear - 1);
		// Maps 1 Monday .. 7 Sunday onto Calendar's SUNDAY=1 .. SATURDAY=7: 7 % 7 + 1 = 1, 1 % 7 +
		// 1 = 2.
		c.set(Calendar.DAY_OF_WEEK, weekDay % 7 + 1);
		return c.getTimeInMillis();
	}

	/**
	 * Parses a day of a period: "N HH:mm" or "N" (N the day of week 1-7 for week periods, the day of
	 * month for month periods) or "HH:mm" for day periods.
	 */
	public static PeriodTimeZone getPeriodTime(int periodType, String value) {
		PeriodTimeZone zone = new PeriodTimeZone();
		String[] parts = StringUtils.trimToEmpty(value).split("\\s+");
		// A day value is only the time. Otherwise the time is the second token; without one,
		// dayTime stays 0.
		String time = periodType == TimePeriodEnum.day.getIndex() ? parts[0] : parts.length > 1 ? parts[1] : null;
		// An empty or non-numeric day throws NumberFormatException.
		if (periodType == TimePeriodEnum.week.getIndex())
			zone.week = Integer.parseInt(parts[0]);
		else if (periodType == TimePeriodEnum.month.getIndex())
			zone.dayOfmonth = Integer.parseInt(parts[0]);
		if (StringUtils.isNotEmpty(time)) {
			String[] hm = time.split(":");
			// E.g. "08:30" gives 8 h + 30 min = 30600000 ms; a time without ":" throws.
			zone.dayTime = TimeUnit.HOURS.toMillis(Integer.parseInt(hm[0])) + TimeUnit.MINUTES.toMillis(Integer.parseInt(hm[1]));
		}
		return zone;
	}

	/** every time from startTime to endTime falling on one of the intended days (getPeriodTime format) */
	public static List<Long> computeTimes(Long startTime, Long endTime, Integer periodType, List<String> intentionList) {
		List<Long> times = new ArrayList<Long>();
		if (startTime == null || endTime == null || periodType == null || intentionList == null)
			return times;
		Calendar c = Calendar.getInstance();
		// Steps by calendar day, so each day starts at local midnight even across daylight-saving
		// changes.
		for (long day = getBeginOfDay(startTime); day <= endTime; day = nextDay(c, day)) {
			c.setTimeInMillis(day);
			for (String intention : intentionList) {
				if (StringUtils.isBlank(intention))
					continue;
				// The intention is parsed again for every day; a malformed one throws out of the
				// whole call.
				PeriodTimeZone zone = getPeriodTime(periodType, intention);
				// Day periods match every day; week periods use the same % 7 + 1 mapping as
				// getBeginOfWeekDay.
				boolean match = periodType == TimePeriodEnum.day.getIndex()
						|| (periodType == TimePeriodEnum.week.getIndex() && c.get(Calendar.DAY_OF_WEEK) == zone.week % 7 + 1)
						|| (periodType == TimePeriodEnum.month.getIndex() && c.get(Calendar.DAY_OF_MONTH) == zone.dayOfmonth);
				long time = day + zone.dayTime;
				// Times before startTime on the first day are dropped; two intentions naming the
				// same time add it twice.
				if (match && time >= startTime && time <= endTime)
					times.add(time);
			}
		}
		return times;
	}

	private static long nextDay(Calendar c, long day) {
		c.setTimeInMillis(day);
		c.add(Calendar.DAY_OF_MONTH, 1);
		return c.getTimeInMillis();
	}

	/** whether the time of day of bookTime lies in the slot (minutes of the day, end excluded) */
	public static boolean timeIsInSchedule(Long bookTime, OrgScheduleConfigEntity config) {
		if (bookTime == null || config == null || config.getStartTime() == null || config.getEndTime() == null)
			return false;
		// Minutes since local midnight, e.g. 09:30 gives 570.
		long minute = (bookTime - getBeginOfDay(bookTime)) / TimeUnit.MINUTES.toMillis(1);
		// The end is excluded, so back-to-back slots never both match.
		return minute >= config.getStartTime() && minute < config.getEndTime();
	}

	/** the first slot holding bookTime, or null */
	public static OrgScheduleConfigEntity getScheduleConfig(Long bookTime, List<OrgScheduleConfigEntity> configList) {
		if (configList == null)
			return null;
		for (OrgScheduleConfigEntity config : configList)
			if (timeIsInSchedule(bookTime, config))
				return config;
		return null;
	}

	/** false while the attendance record marks the user as on leave, on vacation or absent */
	public static boolean isWorkTime(Long time, UserAttendanceInfoEntity attendance) {
		if (time == null || attendance == null || attendance.getAttendanceType() == null)
			return true;
		// Missing data and other attendance types count as work time.
		int type = attendance.getAttendanceType();
		if (type != AttendanceTypeEnum.leave.getIndex() && type != AttendanceTypeEnum.vacation.getIndex()
				&& type != AttendanceTypeEnum.absenteeism.getIndex())
			return true;
		Integer start = attendance.getStartTime(), end = attendance.getEndTime();
		// An absence without valid hours covers the whole day.
		if (start == null || end == null || start < 1 || end < 1)
			return false;
		// Here start and end are seconds of the day; the absence covers [start, end).
		long second = (time - getBeginOfDay(time)) / 1000;
		return second < start || second >= end;
	}

	/** workers the order asks for: its workers count, at least one */
	public static int computeNeedWorkersOnOrder(HouseServiceOrderEntity order, GoodsPriceEntity goodsPrice) {
		if (order == null)
			return 0;
		// A missing, zero or negative count becomes 1.
		return order.getWorkersCount() != null && order.getWorkersCount() > 0 ? order.getWorkersCount() : 1;
	}

	/** the link's share of the order's service output: payment * output rate * divided ratio (per mille) */
	public static long computeOrderServiceOutputMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder) {
		if (serviceOrder == null || workerOrder == null || serviceOrder.getPayment() == null || workerOrder.getDividedRatio() == null)
			return 0L;
		// Integer steps, each truncating: payment 10000 fen gives 8000 output, then divided ratio
		// 500 gives 4000.
		return serviceOrder.getPayment() * work_output_rate / 100 * workerOrder.getDividedRatio() / 1000;
	}

	/** the salesman's commission on an e-shop order: actual payment * ratio (per ten thousand) */
	public static long computeSalesmanIncomeMoney(OrgElectricalOrderEntity order, SalesUserInfoEntity salesman) {
		if (order == null || salesman == null || order.getActualPayment() == null || salesman.getCommissionRatio() == null)
			return 0L;
		// E.g. 20000 fen at ratio 150 gives 300; the half-way case rounds up.
		return Math.round(order.getActualPayment() * salesman.getCommissionRatio() * 1.0 / 10000);
	}

	public static long computeOrderMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder) {
		return computeOrderMoney(serviceOrder, workerOrder, null);
	}

	/**
	 * The worker's wage of an order: output (payment * output rate), raised by the increase rate of
	 * the worker's category, times commission ratio and divided ratio (both per mille).
	 */
	public static long computeOrderMoney(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder, String workerCategory) {
		if (serviceOrder == null || workerOrder == null || serviceOrder.getPayment() == null)
			return 0L;
		if (serviceOrder.getCommissionRatio() == null || workerOrder.getDividedRatio() == null)
			return 0L;
		long output = serviceOrder.getPayment() * work_output_rate / 100L;
		// Without the service or a category config, no increase applies.
		HouseWorkerCategoryConfigServiceImpl configService = HouseWorkerCategoryConfigServiceImpl.getSelfService();
		HouseWorkerCategoryConfigEntity config = configService == null ? null : configService.getConfig(workerOrder.getCorpId(), workerCategory);
		// E.g. increaseRate 120 raises 8000 to 9600.
		if (config != null && config.getIncreaseRate() != null && config.getIncreaseRate() > 0)
			output = output * config.getIncreaseRate() / 100;
		// Two per-mille factors, hence / 1000000: 8000 * 600 * 500 / 1000000 = 2400.
		return output * serviceOrder.getCommissionRatio() * workerOrder.getDividedRatio() / 1000000L;
	}

	public static long computeHouswWorkerIncomeByComment(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder,
			OrderCommentLogEntity comment) {
		return computeHouswWorkerIncomeByComment(serviceOrder, workerOrder, comment, null);
	}

	/** 5 points add 8% of the wage, 3 points take 5%, below 3 take it all */
	public static long computeHouswWorkerIncomeByComment(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder,
			OrderCommentLogEntity comment, String workerCategory) {
		if (comment == null || comment.getScore() == null || comment.getScore() < 1)
			return 0L;
		long money = computeOrderMoney(serviceOrder, workerOrder, workerCategory);
		if (money < 1L)
			return 0L;
		// A score under 1 or missing gives 0 before any wage is computed.
		int score = comment.getScore();
		// With a wage of 2400, 5 points give +192, 3 points -120, 2 points -2400, and 4 points
		// nothing.
		if (score == 5)
			return money * 8 / 100;
		if (score == 3)
			return money * -5 / 100;
		if (score < 3)
			return -money;
		return 0L;
	}

	public static long computeHouswWorkerIncomeByDistance(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder) {
		return computeHouswWorkerIncomeByDistance(serviceOrder, workerOrder, null);
	}

	/** beyond 2 km one percent of the wage per further km, at most 10 percent */
	public static long computeHouswWorkerIncomeByDistance(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder,
			String workerCategory) {
		long money = computeOrderMoney(serviceOrder, workerOrder, workerCategory);
		// A null workerOrder already gives money 0, so the distance is never read from it.
		if (money < 1L || workerOrder.getServiceCustomerDistance() == null || workerOrder.getServiceCustomerDistance() <= 2000)
			return 0L;
		// Distance in metres: 5500 gives (3500 / 1000) = 3 percent; 15000 gives 13, capped to 10.
		long level = Math.min(10L, (workerOrder.getServiceCustomerDistance() - 2000) / 1000);
		return money * level / 100L;
	}

	public static long computeHouswWorkerIncomeByJobSkills(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder,
			MyJobInfoEntity jobInfo) {
		return computeHouswWorkerIncomeByJobSkills(serviceOrder, workerOrder, jobInfo, null);
	}

	/** the job's floating rate (percent, at most 50) of the wage */
	public static long computeHouswWorkerIncomeByJobSkills(HouseServiceOrderEntity serviceOrder, HouseWorkerOrderLinkEntity workerOrder,
			MyJobInfoEntity jobInfo, String workerCategory) {
		if (jobInfo == null || jobInfo.getMaxFloatingRate4ServiceOrder() == null)
			return 0L;
		long money = computeOrderMoney(serviceOrder, workerOrder, workerCategory);
		if (money < 1L)
			return 0L;
		// A rate above 50 is not capped; it is logged and gives 0.
		if (jobInfo.getMaxFloatingRate4ServiceOrder() > 50) {
			logger.error("job {} floating rate {} too big", jobInfo.getId(), jobInfo.getMaxFloatingRate4ServiceOrder());
			return 0L;
		}
		return money * jobInfo.getMaxFloatingRate4ServiceOrder() / 100L;
	}
}
