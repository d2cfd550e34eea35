/*
 * Tests the v310 Resource helpers: paging windows and parameters, action enum lookup, turning
 * multi-error and validation exceptions into WebApplicationException, beans for exceptions without
 * entity, and the JSON form of response beans. TestResource reuses the base test's inject for the
 * request context and supplies an Action enum for getEnum. thrown returns the
 * WebApplicationException a call raises or fails the test, and entity casts the reply entity to
 * the v310 PelvemexError.
 */
package com.pelvemex.api.rest.v310;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.pelvemex.api.rest.v310.dto.MultiErrorPelvemexException;
import com.pelvemex.api.rest.v310.dto.PageFilterSpec;
import com.pelvemex.api.rest.v310.dto.ValidationException;
import com.pelvemex.api.rest.v310.dto.domain.beans.PelvemexError;
import com.pelvemex.api.rest.vcommon.dto.PelvemexWarning;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response.Status;

import org.apache.commons.lang.time.DateUtils;
import org.junit.Test;

public class ResourceTest {

    static class TestResource extends Resource {
        /**
         * UNDEFINED is the constant getUndefinedAction names.
         */
        enum Action implements ActionEnumType {
            UNDEFINED, RESET_PASSWORD;

            @Override
            public Enum<?> getUndefinedAction() {
                return UNDEFINED;
            }
        }

        TestResource(String... query) {
            com.pelvemex.api.rest.ResourceTest.inject(this, query);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected <E extends Enum> Class<E> getActionEnumClass() {
            // The method is generic in E while Action is a fixed class, so an unchecked cast is
            // needed.
            return (Class<E>) Action.class;
        }
    }

    private static WebApplicationException thrown(Runnable call) {
        try {
            call.run();
        } catch (WebApplicationException e) {
            return e;
        }
        // Reached only when the call returned normally, which fails the test.
        throw new AssertionError("nothing thrown");
    }

    private static PelvemexError entity(WebApplicationException e) {
        return (PelvemexError) e.getResponse().getEntity();
    }

    @Test
    public void parsesPagingAndActions() {
        Date before = new Date();
        PageFilterSpec window = new TestResource().getPageRequestParamsForPerfSlices310();
        // With no parameters, the window ends at the moment of the call, bracketed here by before
        // and now, and starts seven days earlier.
        assertTrue(!window.getUntil().before(before) && !window.getUntil().after(new Date()));
        assertEquals(DateUtils.addDays(window.getUntil(), -7), window.getSince());
        // The epoch in ISO form with Z parses to new Date(0).
        assertEquals(new Date(0), new TestResource("since", "1970-01-01T00:00:00Z").getVmPageRequestParams310().getSince());
        // The camel-case name resetPassword is expected to map to RESET_PASSWORD.
        assertSame(TestResource.Action.RESET_PASSWORD, new TestResource().getEnum("resetPassword"));

        WebApplicationException e = thrown(() -> new TestResource("until", "yesterday").getPageRequestParams310());
        assertEquals(400, e.getResponse().getStatus());
        // Unlike the base resource, v310 puts the improperly formatted prefix before the message.
        assertEquals("The request is improperly formatted: invalid value yesterday of the parameter until",
                entity(e).getMessage());
    }

    @Test
    public void multiErrorsAndValidationErrors() {
        PelvemexError one = new PelvemexError("PMX-1", "one");
        PelvemexError two = new PelvemexError("PMX-2", "two");
        // An empty error list raises nothing, so this call just returns.
        Resource.createWebAppExceptionFromMultiPelvemexError(new MultiErrorPelvemexException("none", null, List.of()), 400, 404);

        WebApplicationException single = thrown(() -> Resource.createWebAppExceptionFromMultiPelvemexError(
                new MultiErrorPelvemexException("m", null, List.of(one)), 400, 404));
        // With a single error, the second status, 404, is used and that error is the entity
        // itself.
        assertEquals(404, single.getResponse().getStatus());
        assertSame(one, entity(single));

        WebApplicationException multi = thrown(() -> Resource.createWebAppExceptionFromMultiPelvemexError(
                new MultiErrorPelvemexException("m", null, List.of(one, two)), 400, 404));
        // With two or more errors, the first status, 400, is used with a MULTIPLE_ERRORS bean
        // listing them in order.
        assertEquals(400, multi.getResponse().getStatus());
        assertEquals(ErrorCodes.MULTIPLE_ERRORS.getCode(), entity(multi).getCode());
        assertEquals(Arrays.asList(one, two), entity(multi).getErrors());

        PelvemexError invalid = entity(Resource.createWebAppExceptionFromValidationException(new ValidationException("size < 0")));
        assertEquals(ErrorCodes.INVALID_DATA.getCode(), invalid.getCode());
        // causeDetails is the exception's toString: the class name, a colon, then the message.
        assertEquals("com.pelvemex.api.rest.v310.dto.ValidationException: size < 0", invalid.getCauseDetails());
    }

    @Test
    public void beansOfAnExceptionWithoutEntity() {
        WebApplicationException statusOnly = new WebApplicationException(404);
        assertEquals(ErrorCodes.getUnknownError().getCode(), new TestResource().getErrorBeanFromException310(statusOnly, "t1").getCode());
        // An exception without entity gives no warning bean at all.
        assertNull(new TestResource().getWarningBeanFromException(statusOnly, "t1"));
    }

    @Test
    public void beansSerializeWithGson() {
        com.pelvemex.api.rest.v310.dto.Response response = new com.pelvemex.api.rest.v310.dto.Response(Status.SERVICE_UNAVAILABLE);
        response.setError(Resource.createErrorBean(new IllegalStateException("x"), ErrorCodes.SYSTEM_UPGRADING));
        response.getError().setErrors(Collections.singletonList(new PelvemexError("PMX-1", "one")));
        PelvemexWarning warning = new PelvemexWarning("careful");
        warning.setTargetId("t1");
        com.pelvemex.api.rest.v110.dto.Response response110 = new com.pelvemex.api.rest.v110.dto.Response(
                com.pelvemex.api.rest.Resource.createWebAppException(404, com.pelvemex.api.rest.v110.ErrorCodes.VALID_REQ_BUT_NOT_IMPLEMENTED));

        Gson gson = new Gson();
        // Gson skips null fields by default, so each object shows only the fields that were set.
        // PMX-2007 and PMX-3001 are the codes this test expects for SYSTEM_UPGRADING and
        // VALID_REQ_BUT_NOT_IMPLEMENTED.
        assertEquals("{\"status\":503,\"error\":{\"code\":\"PMX-2007\",\"message\":\"The system is being upgraded, please try again later\","
                + "\"causeDetails\":\"java.lang.IllegalStateException: x\",\"errors\":[{\"code\":\"PMX-1\",\"message\":\"one\"}]}}"
                + "{\"message\":\"careful\",\"targetId\":\"t1\"}"
                + "{\"status\":404,\"error\":{\"code\":\"PMX-3001\",\"message\":\"The request is valid but not implemented yet\"}}",
                gson.toJson(response) + gson.toJson(warning) + gson.toJson(response110));
    }
}
