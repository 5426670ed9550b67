/*
 * Hands out fresh builders that collect fields describing a viewer error, and send() writes them
 * as one error line. Callers chain the setters in any order and then call send(). Fields never set
 * are passed as null. The service itself keeps no state.
 */
package com.jalrevex.elviajero2014.logging;

import com.jalrevex.elviajero2014.debug.log.DpsLog;
import com.jalrevex.elviajero2014.debug.log.DpsLogCategory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds issue log entries. The issue-log server can't be had here, so send() writes each entry
 * through DpsLog (category FOLIO_PROCESSING) instead of posting it.
 */
@Singleton
public class LoggingService {

    public enum ClientEvent { VIEWER_ARTICLE_ERROR }

    public enum ClientEventErrorType { MISSING_DATA, XML_PARSE }

    public enum ClientEventUnderlyingReason { CANNOT_LOAD_ARTICLE }

    @Inject
    public LoggingService() {
    }

    /**
     * Each call returns a new builder, so separate callers never share fields.
     */
    public LogBuilder createLogBuilder() {
        return new LogBuilder();
    }

    public static class LogBuilder {
        private String _issueId;
        private String _articleId;
        private ClientEvent _clientEvent;
        private ClientEventErrorType _errorType;
        private ClientEventUnderlyingReason _underlyingReason;

        /**
         * Each setter returns the builder for chaining. Setting a field twice keeps the last
         * value.
         */
        public LogBuilder setIssueId(String issueId) {
            _issueId = issueId;
            return this;
        }

        public LogBuilder setClientEvent(ClientEvent clientEvent) {
            _clientEvent = clientEvent;
            return this;
        }

        public LogBuilder setClientEventErrorType(ClientEventErrorType errorType) {
            _errorType = errorType;
            return this;
        }

        public LogBuilder setArticleId(String articleId) {
            _articleId = articleId;
            return this;
        }

        public LogBuilder setClientEventUnderlyingReason(ClientEventUnderlyingReason underlyingReason) {
            _underlyingReason = underlyingReason;
            return this;
        }

        /**
         * May be called more than once. The builder is not reset, so each call writes the current
         * fields again.
         */
        public void send() {
            DpsLog.e(DpsLogCategory.FOLIO_PROCESSING, "Issue log: issue=%s article=%s event=%s errorType=%s reason=%s",
                    _issueId, _articleId, _clientEvent, _errorType, _underlyingReason);
        }
    }
}
