package com.jaldalix.sdk;

import com.jaldalix.sdk.callback.Response;
import com.jaldalix.sdk.callback.SimpleResponse;
import com.jaldalix.sdk.object.BusinessHour;
import com.jaldalix.sdk.object.Salon;
import com.jaldalix.sdk.object.State;
import com.jaldalix.sdk.object.Stylist;
import com.jaldalix.sdk.service.PreferencesService;
import com.jaldalix.sdk.service.implementation.SalonService;
import com.jaldalix.sdk.service.implementation.StateService;
import com.jaldalix.sdk.service.implementation.StylistService;
import com.jaldalix.stylist.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * The profile calls that several screens share (PUT /beautypros/v1, the profile picture, the
 * salon, the region list) and the offer code that no screen redeems, through the SDK.
 */
public class ProfileServicesTest extends AppTestCase {

    @Before
    public void signIn() {
        PreferencesService.getInstance().saveSession(server.store().issueToken(server.store().account(1)));
    }

    @Test
    public void savedProfileSalonAndPictureComeBackWithTheProfile() throws Exception {
        Stylist change = new Stylist();
        change.setAbout("Balayage specialist");
        change.setTimeZone("America/New_York");
        change.setBusinessHours(Collections.singletonList(new BusinessHour("Monday", "10:00 AM", "5:00 PM")));
        change.setAvailableCommission(9999.0);
        await(done -> StylistService.getInstance().update(change, done));

        Salon salon = new Salon();
        salon.setName("Studio Ten");
        salon.setState("WI");
        await(done -> SalonService.getInstance().update(101, salon, done));

        File picture = File.createTempFile("photo", ".png");
        byte[] png = server.store().media(1).bytes;
        Files.write(picture.toPath(), png);
        await(done -> StylistService.getInstance().updateProfilePicture(1, picture, done));

        Stylist stylist = load();
        assertEquals("Balayage specialist", stylist.getAbout());
        assertEquals("America/New_York", stylist.getTimeZone());
        assertEquals("Monday", stylist.getBusinessHours().get(0).getDayOfTheWeek());
        assertEquals(Double.valueOf(0.0), stylist.getAvailableCommission());
        assertEquals("Studio Ten", stylist.getSalon().getName());
        assertEquals("WI", stylist.getSalon().getState());
        assertEquals("Springfield", stylist.getSalon().getCity());
        assertNotEquals(Integer.valueOf(1), stylist.getGallery().getId());
        assertArrayEquals(png, server.store().media(stylist.getGallery().getId()).bytes);
        assertNull(server.store().media(1));
    }

    @Test
    public void newSalonGetsItsIdAndRegionsFollowTheCountry() {
        Salon salon = new Salon();
        salon.setName("Lincoln Park Hair");
        await(done -> SalonService.getInstance().add(salon, done));
        assertEquals("Lincoln Park Hair", load().getSalon().getName());
        assertEquals(load().getSalon().getSalonId(), salon.getSalonId());

        AtomicReference<List<State>> states = new AtomicReference<>();
        StateService.getInstance().getListWithLabel("Canada", new Response<List<State>>() {
            @Override
            public void onSuccess(List<State> list) {
                states.set(list);
            }
        });
        waitFor("the provinces", () -> states.get() != null);
        assertEquals("Province", states.get().get(0).getRegionLabel());
        assertEquals(14, states.get().size());
        assertEquals(9, StateService.getInstance().getPosition("ON", states.get()));
    }

    @Test
    public void wrongPasswordOrUnknownZoneChangeNothing() {
        Stylist change = new Stylist();
        change.setPayPalEmail("pay@example.com");
        assertEquals("The password you entered is incorrect.",
                awaitError(done -> StylistService.getInstance().updateWithCredentials(change, "stylist@example.com", "nope", done)));
        Stylist zone = new Stylist();
        zone.setTimeZone("Mars/Olympus");
        assertEquals("Unknown time zone Mars/Olympus.", awaitError(done -> StylistService.getInstance().update(zone, done)));
        assertEquals("stylist@example.com", load().getPayPalEmail());
        assertEquals("America/Chicago", load().getTimeZone());
    }

    private Stylist load() {
        AtomicReference<Stylist> stylist = new AtomicReference<>();
        StylistService.getInstance().load(new Response<Stylist>() {
            @Override
            public void onSuccess(Stylist loaded) {
                stylist.set(loaded);
            }
        });
        waitFor("the profile", () -> stylist.get() != null);
        return stylist.get();
    }

    private interface Call {
        void send(SimpleResponse done);
    }

    private void await(Call call) {
        assertNull(awaitError(call));
    }

    /** The error message the call ends with, or null when it succeeded. */
    private String awaitError(Call call) {
        AtomicReference<String> result = new AtomicReference<>();
        call.send(new SimpleResponse() {
            @Override
            public void onSuccess() {
                result.set("");
            }

            @Override
            public void onError(String message) {
                result.set(message);
            }
        });
        waitFor("the answer", () -> result.get() != null);
        return result.get().isEmpty() ? null : result.get();
    }
}
