package com.braravio.windmeter.networking;

import com.braravio.windmeter.entities.ItemRecordServerResponce;
import com.braravio.windmeter.networking.model.Status;
import com.braravio.windmeter.sensor_sdk.OnsiteReport;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The onsite-report service: posts a report (wind values in the given speed unit) and deletes one.
 */
public interface OnsiteReportService {
    @POST("wxengine/rest/onsite_report")
    Call<ItemRecordServerResponce> postOnsiteReport(@Query("speed_unit") String speedUnit, @Body OnsiteReport report);

    @DELETE("wxengine/rest/onsite_report/{report_id}")
    Call<Status> deleteOnsiteReport(@Path("report_id") int reportId, @Query("uniqueIdentifier") String uniqueIdentifier);
}
