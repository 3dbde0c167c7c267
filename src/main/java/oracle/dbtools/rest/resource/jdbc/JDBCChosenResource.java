package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;

/**
 * The resource a request was routed to: the id of its enabled object, its generator's source
 * type (such as object/item), its route, its page size and whether clients may change it.
 */
public record JDBCChosenResource(Number id, String sourceType, RoutePattern pattern, int pagination,
                                 boolean editable) {
}
