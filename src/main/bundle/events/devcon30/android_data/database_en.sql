-- Rows of the devcon30 database (tables in ../../schema.sql).
BEGIN;
INSERT INTO ATTENDEES (UUID, TITLE, FULL_NAME, FIRST_NAME, LAST_NAME, COMPANY, POSITION, TAGS, URL, TABLE_IMAGE_URL, OPTED_OUT, IMAGE_URL, DETAIL_IMAGE_URL, ABOUT_ME, ABOUT_MY_COMPANY, PHONE, EMAIL, WEBSITES, TWITTER, XING, LINKEDIN, ETAG, DETAILS_FETCHED) VALUES
('att-01', '', 'Mia Jensen', 'Mia', 'Jensen', 'Acme Robotics', 'Chief Technology Officer', 'mobile|cloud', '', 'http://127.0.0.1:8765/files/images/attendee.png', 0, 'http://127.0.0.1:8765/files/images/attendee.png', 'http://127.0.0.1:8765/files/images/attendee.png', 'I build event apps.', 'We make software.', '+49 30 5552000;work', 'mia@example.org;work', 'http://127.0.0.1:8765/files/index.html', '', '', '', '1', 1),
('att-02', '', 'Omar Aziz', 'Omar', 'Aziz', 'Bluefin Software', 'Lead Developer', 'mobile|cloud', '', 'http://127.0.0.1:8765/files/images/attendee.png', 0, 'http://127.0.0.1:8765/files/images/attendee.png', 'http://127.0.0.1:8765/files/images/attendee.png', 'I build event apps.', 'We make software.', '+49 30 5552001;work', 'omar@example.org;work', 'http://127.0.0.1:8765/files/index.html', '', '', '', '1', 1);

INSERT INTO ANDROID_METADATA (locale) VALUES
('en_US');

INSERT INTO ANNOTATION (uuid, label, map_location, location, clickable, meglink, centroid, svg_path, bounding_box, centroid_normalized, svg_path_normalized, bounding_box_normalized) VALUES
('ann-booth-01', 'A10', 'loc-hall-a', 'loc-hall-a', 1, 'meglink://booth/exh-01', '200,489', 'M160,459 L240,459 L240,519 L160,519 Z', '160,459,80,60', '0.200,0.700', 'M0.160,0.657 L0.240,0.657 L0.240,0.743 L0.160,0.743 Z', '0.160,0.657,0.080,0.086'),
('ann-booth-02', 'B11', 'loc-hall-b', 'loc-hall-b', 1, 'meglink://booth/exh-02', '200,489', 'M160,459 L240,459 L240,519 L160,519 Z', '160,459,80,60', '0.200,0.700', 'M0.160,0.657 L0.240,0.657 L0.240,0.743 L0.160,0.743 Z', '0.160,0.657,0.080,0.086'),
('ann-booth-03', 'A12', 'loc-hall-a', 'loc-hall-a', 1, 'meglink://booth/exh-03', '500,489', 'M460,459 L540,459 L540,519 L460,519 Z', '460,459,80,60', '0.500,0.700', 'M0.460,0.657 L0.540,0.657 L0.540,0.743 L0.460,0.743 Z', '0.460,0.657,0.080,0.086'),
('ann-booth-04', 'B13', 'loc-hall-b', 'loc-hall-b', 1, 'meglink://booth/exh-04', '500,489', 'M460,459 L540,459 L540,519 L460,519 Z', '460,459,80,60', '0.500,0.700', 'M0.460,0.657 L0.540,0.657 L0.540,0.743 L0.460,0.743 Z', '0.460,0.657,0.080,0.086'),
('ann-booth-05', 'A14', 'loc-hall-a', 'loc-hall-a', 1, 'meglink://booth/exh-05', '800,489', 'M760,459 L840,459 L840,519 L760,519 Z', '760,459,80,60', '0.800,0.700', 'M0.760,0.657 L0.840,0.657 L0.840,0.743 L0.760,0.743 Z', '0.760,0.657,0.080,0.086'),
('ann-booth-06', 'B15', 'loc-hall-b', 'loc-hall-b', 1, 'meglink://booth/exh-06', '800,489', 'M760,459 L840,459 L840,519 L760,519 Z', '760,459,80,60', '0.800,0.700', 'M0.760,0.657 L0.840,0.657 L0.840,0.743 L0.760,0.743 Z', '0.760,0.657,0.080,0.086'),
('ann-booth-07', 'B20', 'loc-hall-b', 'loc-hall-b', 1, 'meglink://booth/exh-01', '850,489', 'M810,459 L890,459 L890,519 L810,519 Z', '810,459,80,60', '0.850,0.700', 'M0.810,0.657 L0.890,0.657 L0.890,0.743 L0.810,0.743 Z', '0.810,0.657,0.080,0.086'),
('ann-room-101', 'Room 101', 'loc-hall-a', 'loc-hall-a', 1, 'meglink://location/loc-room-101', '200,175', 'M160,145 L240,145 L240,205 L160,205 Z', '160,145,80,60', '0.200,0.250', 'M0.160,0.207 L0.240,0.207 L0.240,0.293 L0.160,0.293 Z', '0.160,0.207,0.080,0.086'),
('ann-room-102', 'Room 102', 'loc-hall-a', 'loc-hall-a', 1, 'meglink://location/loc-room-102', '750,175', 'M710,145 L790,145 L790,205 L710,205 Z', '710,145,80,60', '0.750,0.250', 'M0.710,0.207 L0.790,0.207 L0.790,0.293 L0.710,0.293 Z', '0.710,0.207,0.080,0.086'),
('ann-auditorium', 'Auditorium', 'loc-hall-b', 'loc-hall-b', 1, 'meglink://location/loc-auditorium', '500,210', 'M460,180 L540,180 L540,240 L460,240 Z', '460,180,80,60', '0.500,0.300', 'M0.460,0.257 L0.540,0.257 L0.540,0.343 L0.460,0.343 Z', '0.460,0.257,0.080,0.086');

INSERT INTO BOOTH (uuid, title, access, description, contact_person, people_titles, location, location_title, type, track_uuid, track_title, documents, my_plan, recommended, recommendation_priority, booth_number, top_sponsor, brands, first_letter, row_top, row_bottom, sharing_content, productcategories, first_product_category, external_id, timestamp, meg_table_image, meg_table_image_full_url, meg_basic_detail_image, meg_basic_detail_image_full_url, meg_detail_image, meg_detail_image_full_url, portrait_image_full_url, portrait_summary, portrait_text) VALUES
('exh-01', 'Acme Robotics', 1, '<p>Acme Robotics shows its newest work at booth A10 in Hall A.</p><p>Come by for a demo.</p>', 'per-01', 'Ada Park', 'loc-hall-a', 'Hall A', 'Exhibitor', 'trk-01', 'Mobile', 'doc-01', 0, 1, 6, 'A10', 1, 'brd-01', 'A', 'Acme Robotics', 'Hall A, booth A10', 'Acme Robotics at Meldavo Developer Conference 2030, booth A10', 'cat-01 cat-03', 'Hardware', 'E001', 1907391600000, 'logo_exh-01.png', 'http://127.0.0.1:8765/files/images/logo_exh-01.png', 'logo_exh-01.png', 'http://127.0.0.1:8765/files/images/logo_exh-01.png', 'detail_exh-01.png', 'http://127.0.0.1:8765/files/images/detail_exh-01.png', 'http://127.0.0.1:8765/files/images/portrait_exh-01.png', 'Founded in 2009, Acme Robotics builds robots for warehouses.', '<p>Our team of forty engineers works in Berlin and Lisbon.</p>'),
('exh-02', 'Bluefin Software', 1, '<p>Bluefin Software shows its newest work at booth B11 in Hall B.</p><p>Come by for a demo.</p>', 'per-02', 'Ben Ortiz', 'loc-hall-b', 'Hall B', 'Exhibitor', 'trk-02', 'Cloud', NULL, 0, 0, 5, 'B11', 1, 'brd-02', 'B', 'Bluefin Software', 'Hall B, booth B11', 'Bluefin Software at Meldavo Developer Conference 2030, booth B11', 'cat-02 cat-04', 'Software', 'E002', 1907391600000, 'logo_exh-02.png', 'http://127.0.0.1:8765/files/images/logo_exh-02.png', 'logo_exh-02.png', 'http://127.0.0.1:8765/files/images/logo_exh-02.png', 'detail_exh-02.png', 'http://127.0.0.1:8765/files/images/detail_exh-02.png', NULL, NULL, NULL),
('exh-03', 'Cedar Analytics', 1, '<p>Cedar Analytics shows its newest work at booth A12 in Hall A.</p><p>Come by for a demo.</p>', 'per-03', 'Chloe Nguyen', 'loc-hall-a', 'Hall A', 'Exhibitor', 'trk-03', 'Design', NULL, 0, 1, 4, 'A12', 0, 'brd-03', 'C', 'Cedar Analytics', 'Hall A, booth A12', 'Cedar Analytics at Meldavo Developer Conference 2030, booth A12', 'cat-01 cat-03', 'Hardware', 'E003', 1907391600000, 'logo_exh-03.png', 'http://127.0.0.1:8765/files/images/logo_exh-03.png', 'logo_exh-03.png', 'http://127.0.0.1:8765/files/images/logo_exh-03.png', 'detail_exh-03.png', 'http://127.0.0.1:8765/files/images/detail_exh-03.png', NULL, NULL, NULL),
('exh-04', 'Delta Devices', 1, '<p>Delta Devices shows its newest work at booth B13 in Hall B.</p><p>Come by for a demo.</p>', 'per-04', 'David Schmidt', 'loc-hall-b', 'Hall B', 'Exhibitor', 'trk-01', 'Mobile', NULL, 0, 0, 3, 'B13', 0, NULL, 'D', 'Delta Devices', 'Hall B, booth B13', 'Delta Devices at Meldavo Developer Conference 2030, booth B13', 'cat-02 cat-04', 'Software', 'E004', 1907391600000, 'logo_exh-04.png', 'http://127.0.0.1:8765/files/images/logo_exh-04.png', 'logo_exh-04.png', 'http://127.0.0.1:8765/files/images/logo_exh-04.png', 'detail_exh-04.png', 'http://127.0.0.1:8765/files/images/detail_exh-04.png', NULL, NULL, NULL),
('exh-05', 'Evergreen Cloud', 1, '<p>Evergreen Cloud shows its newest work at booth A14 in Hall A.</p><p>Come by for a demo.</p>', 'per-05', 'Elena Rossi', 'loc-hall-a', 'Hall A', 'Exhibitor', 'trk-02', 'Cloud', NULL, 0, 0, 2, 'A14', 0, NULL, 'E', 'Evergreen Cloud', 'Hall A, booth A14', 'Evergreen Cloud at Meldavo Developer Conference 2030, booth A14', 'cat-01 cat-03', 'Hardware', 'E005', 1907391600000, 'logo_exh-05.png', 'http://127.0.0.1:8765/files/images/logo_exh-05.png', 'logo_exh-05.png', 'http://127.0.0.1:8765/files/images/logo_exh-05.png', 'detail_exh-05.png', 'http://127.0.0.1:8765/files/images/detail_exh-05.png', NULL, NULL, NULL),
('exh-06', 'Fjord Design Studio', 1, '<p>Fjord Design Studio shows its newest work at booth B15 in Hall B.</p><p>Come by for a demo.</p>', 'per-06', 'Farid Haddad', 'loc-hall-b', 'Hall B', 'Exhibitor', 'trk-03', 'Design', NULL, 0, 0, 1, 'B15', 0, NULL, 'F', 'Fjord Design Studio', 'Hall B, booth B15', 'Fjord Design Studio at Meldavo Developer Conference 2030, booth B15', 'cat-02 cat-04', 'Software', 'E006', 1907391600000, 'logo_exh-06.png', 'http://127.0.0.1:8765/files/images/logo_exh-06.png', 'logo_exh-06.png', 'http://127.0.0.1:8765/files/images/logo_exh-06.png', 'detail_exh-06.png', 'http://127.0.0.1:8765/files/images/detail_exh-06.png', NULL, NULL, NULL);

INSERT INTO BOOTH_LOCATION (uuid, access, booth_number, location, booth, annotation) VALUES
('bl-01', 1, 'A10', 'loc-hall-a', 'exh-01', 'ann-booth-01'),
('bl-02', 1, 'B11', 'loc-hall-b', 'exh-02', 'ann-booth-02'),
('bl-03', 1, 'A12', 'loc-hall-a', 'exh-03', 'ann-booth-03'),
('bl-04', 1, 'B13', 'loc-hall-b', 'exh-04', 'ann-booth-04'),
('bl-05', 1, 'A14', 'loc-hall-a', 'exh-05', 'ann-booth-05'),
('bl-06', 1, 'B15', 'loc-hall-b', 'exh-06', 'ann-booth-06'),
('bl-07', 1, 'B20', 'loc-hall-b', 'exh-01', 'ann-booth-07');

INSERT INTO BRAND (uuid, name, title, access, first_letter, my_plan, exhibitor_uuid, exhibitor, location, location_title, meg_thumb_image, meg_thumb_image_full_url, meg_thumb_image_file_size, meg_table_image, meg_table_image_full_url, meg_table_image_file_size) VALUES
('brd-01', 'Acme One', 'Acme One', 1, 'A', 0, 'exh-01', 'Acme Robotics', 'loc-hall-a', 'Hall A', 'brand_brd-01.png', 'http://127.0.0.1:8765/files/images/brand_brd-01.png', 100, 'brand_brd-01.png', 'http://127.0.0.1:8765/files/images/brand_brd-01.png', 100),
('brd-02', 'Bluefin Studio', 'Bluefin Studio', 1, 'B', 0, 'exh-02', 'Bluefin Software', 'loc-hall-b', 'Hall B', 'brand_brd-02.png', 'http://127.0.0.1:8765/files/images/brand_brd-02.png', 100, 'brand_brd-02.png', 'http://127.0.0.1:8765/files/images/brand_brd-02.png', 100),
('brd-03', 'Cedar Insight', 'Cedar Insight', 1, 'C', 0, 'exh-03', 'Cedar Analytics', 'loc-hall-a', 'Hall A', 'brand_brd-03.png', 'http://127.0.0.1:8765/files/images/brand_brd-03.png', 100, 'brand_brd-03.png', 'http://127.0.0.1:8765/files/images/brand_brd-03.png', 100);

INSERT INTO CONTACT_DETAIL (uuid, country, city, zip, address, website, phone, email) VALUES
('per-01', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 10', 'http://127.0.0.1:8765/files/people/per-01.html', '+49 30 5550000;work,+49 170 5550000;mobile', 'ada.park@example.org;work'),
('per-02', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 11', 'http://127.0.0.1:8765/files/people/per-02.html', '+49 30 5550001;work,+49 170 5550001;mobile', 'ben.ortiz@example.org;work'),
('per-03', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 12', 'http://127.0.0.1:8765/files/people/per-03.html', '+49 30 5550002;work,+49 170 5550002;mobile', 'chloe.nguyen@example.org;work'),
('per-04', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 13', 'http://127.0.0.1:8765/files/people/per-04.html', '+49 30 5550003;work,+49 170 5550003;mobile', 'david.schmidt@example.org;work'),
('per-05', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 14', 'http://127.0.0.1:8765/files/people/per-05.html', '+49 30 5550004;work,+49 170 5550004;mobile', 'elena.rossi@example.org;work'),
('per-06', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 15', 'http://127.0.0.1:8765/files/people/per-06.html', '+49 30 5550005;work,+49 170 5550005;mobile', 'farid.haddad@example.org;work'),
('per-07', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 16', 'http://127.0.0.1:8765/files/people/per-07.html', '+49 30 5550006;work,+49 170 5550006;mobile', 'grace.kim@example.org;work'),
('per-08', 'Germany', 'Berlin', '10115', 'Invalidenstrasse 17', 'http://127.0.0.1:8765/files/people/per-08.html', '+49 30 5550007;work,+49 170 5550007;mobile', 'hugo.laurent@example.org;work'),
('exh-01', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 1', 'http://127.0.0.1:8765/files/exhibitors/exh-01.html', '+49 40 5551000;office', 'info@exh-01.example.org;info,sales@exh-01.example.org;sales'),
('exh-02', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 2', 'http://127.0.0.1:8765/files/exhibitors/exh-02.html', '+49 40 5551001;office', 'info@exh-02.example.org;info,sales@exh-02.example.org;sales'),
('exh-03', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 3', 'http://127.0.0.1:8765/files/exhibitors/exh-03.html', '+49 40 5551002;office', 'info@exh-03.example.org;info,sales@exh-03.example.org;sales'),
('exh-04', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 4', 'http://127.0.0.1:8765/files/exhibitors/exh-04.html', '+49 40 5551003;office', 'info@exh-04.example.org;info,sales@exh-04.example.org;sales'),
('exh-05', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 5', 'http://127.0.0.1:8765/files/exhibitors/exh-05.html', '+49 40 5551004;office', 'info@exh-05.example.org;info,sales@exh-05.example.org;sales'),
('exh-06', 'Germany', 'Hamburg', '20095', 'Hafenstrasse 6', 'http://127.0.0.1:8765/files/exhibitors/exh-06.html', '+49 40 5551005;office', 'info@exh-06.example.org;info,sales@exh-06.example.org;sales');

INSERT INTO DOCUMENT (uuid, title, access, file, file_full_url, description, filetype, my_plan, displayfilter, recommended, first_letter, row_top, row_bottom, external_id, timestamp, meg_table_image_full_url, meg_table_image) VALUES
('doc-01', 'Exhibitor catalogue', 1, 'doc-01.pdf', 'http://127.0.0.1:8765/files/documents/doc-01.pdf', 'Exhibitor catalogue (PDF)', 'pdf', 0, 'all', 0, 'E', 'Exhibitor catalogue', 'PDF', 'D001', 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png'),
('doc-02', 'Speaker slides', 1, 'doc-02.pdf', 'http://127.0.0.1:8765/files/documents/doc-02.pdf', 'Speaker slides (PDF)', 'pdf', 0, 'all', 0, 'S', 'Speaker slides', 'PDF', 'D002', 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png'),
('doc-03', 'Session handout', 1, 'doc-03.pdf', 'http://127.0.0.1:8765/files/documents/doc-03.pdf', 'Session handout (PDF)', 'pdf', 0, 'all', 0, 'S', 'Session handout', 'PDF', 'D003', 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png'),
('doc-04', 'Product sheet', 1, 'doc-04.pdf', 'http://127.0.0.1:8765/files/documents/doc-04.pdf', 'Product sheet (PDF)', 'pdf', 0, 'all', 0, 'P', 'Product sheet', 'PDF', 'D004', 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png'),
('doc-05', 'Programme overview', 1, 'doc-05.pdf', 'http://127.0.0.1:8765/files/documents/doc-05.pdf', 'Programme overview (PDF)', 'pdf', 0, 'all', 1, 'P', 'Programme overview', 'PDF', NULL, 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png'),
('doc-06', 'Floor plan', 1, 'doc-06.pdf', 'http://127.0.0.1:8765/files/documents/doc-06.pdf', 'Floor plan (PDF)', 'pdf', 0, 'all', 1, 'F', 'Floor plan', 'PDF', NULL, 1907391600000, 'http://127.0.0.1:8765/files/images/document.png', 'document.png');

INSERT INTO EDGE (uuid, node_a, node_b, distance) VALUES
('edg-01', 'nod-a-entrance', 'nod-a-stair', 314),
('edg-02', 'nod-a-west', 'nod-a-stair', 300),
('edg-03', 'nod-a-stair', 'nod-a-east', 300),
('edg-04', 'nod-b-entrance', 'nod-b-stair', 314),
('edg-05', 'nod-b-west', 'nod-b-stair', 300),
('edg-06', 'nod-b-stair', 'nod-b-east', 300),
('edg-07', 'nod-a-stair', 'nod-b-stair', 25),
('edg-08', 'nod-booth-01', 'nod-a-west', 139),
('edg-09', 'nod-booth-02', 'nod-b-west', 139),
('edg-10', 'nod-booth-03', 'nod-a-east', 331),
('edg-11', 'nod-booth-04', 'nod-b-east', 331),
('edg-12', 'nod-booth-05', 'nod-a-east', 139),
('edg-13', 'nod-booth-06', 'nod-b-east', 139),
('edg-14', 'nod-booth-07', 'nod-b-east', 148),
('edg-15', 'nod-room-101', 'nod-a-west', 175),
('edg-16', 'nod-room-102', 'nod-a-east', 182),
('edg-17', 'nod-auditorium', 'nod-b-east', 331);

INSERT INTO EVENT (uuid, name, short_name, language, language_secondary, start_time_epoch, end_time_epoch, time_zone, description, location, document_overview, document_tips, session_tips, booth_tips, people, image, image_full_url, meg_table_image_full_url, meg_basic_detail_image_full_url, meg_detail_image_full_url, km_jahr, km_veranstaltungsnummer) VALUES
('devcon30-key', 'Meldavo Developer Conference 2030', 'DevCon 2030', 'en', '', 1907391600000, 1907510400000, 'Europe/Berlin', '<p>Meldavo Developer Conference 2030 brings together people who build apps, services and devices. Two days of talks, workshops and an exhibition.</p>', 'Berlin, Station Hall', 'Slides, floor plans and the programme.', 'Tap a document to open it.', 'Tap the star to add a session to your plan.', 'Tap an exhibitor to see its booth on the map.', 'Speakers and hosts', 'event.png', 'http://127.0.0.1:8765/files/images/event.png', 'http://127.0.0.1:8765/files/images/event.png', 'http://127.0.0.1:8765/files/images/event.png', 'http://127.0.0.1:8765/files/images/event.png', '2030', 'DC30');

INSERT INTO EVENT_NEWS (uuid, title, description, link, pub_date, enclosure_url, read, displaydate, image_url, summary) VALUES
('nws-01', 'Registration is open', 'Badges can be picked up at the entrance of Hall A from 8:00.', 'http://127.0.0.1:8765/files/news/nws-01.html', 1905663600000, NULL, 0, '22.05.2030', 'http://127.0.0.1:8765/files/images/news.png', 'Badges can be picked up at the entrance of Hall A from 8:00.'),
('nws-02', 'Programme published', 'All sessions and rooms are now in the app.', 'http://127.0.0.1:8765/files/news/nws-02.html', 1906527600000, 'http://127.0.0.1:8765/files/documents/doc-05.pdf', 0, '01.06.2030', 'http://127.0.0.1:8765/files/images/news.png', 'All sessions and rooms are now in the app.'),
('nws-03', 'New exhibitors', 'Three more exhibitors have joined.', 'http://127.0.0.1:8765/files/news/nws-03.html', 1907218800000, NULL, 0, '09.06.2030', 'http://127.0.0.1:8765/files/images/news.png', 'Three more exhibitors have joined.');

INSERT INTO EVENT_NEWS_ENCLOSURES (uuid, event_news_uuid, file_url, file_type, file_size) VALUES
('enc-01', 'nws-02', 'http://127.0.0.1:8765/files/documents/doc-05.pdf', 'pdf', '1 KB');

INSERT INTO LISTS (uuid, title, entity_type, items, access, highlight_on_maps) VALUES
('lst-01', 'Must-see sessions', 'session', 'ses-01 ses-02 ses-03 ses-04', 1, 0),
('lst-02', 'Featured exhibitors', 'booth', 'exh-01 exh-02', 1, 1);

INSERT INTO LOCATION (uuid, access, upper, lower, upper_short, lower_short, row_top, row_middle, row_bottom, detail_title, display_as_map, parent_uuid, first_letter, map_width, map_height, bounding_box, mapfloor, floor_label, map_original, map_url, map_original_full_url, map_url_full_url, meg_table_image, meg_table_image_full_url, default_background_color_rgba, default_border_color_rgba, default_border_width, default_highlighted_background_color_rgba, default_highlighted_border_color_rgba, default_highlighted_border_width, default_selected_background_color_rgba, default_selected_border_color_rgba, default_selected_border_width, annotation) VALUES
('loc-hall-a', 1, 'Hall A', 'Ground floor', 'A', '0', 'Hall A', 'Ground floor', 'Ground floor', 'Hall A', 1, NULL, 'H', 1000, 700, '0,0,1000,700', '0', 'Ground floor', 'hall_a.pdf', 'hall_a.png', 'http://127.0.0.1:8765/files/maps/hall_a.pdf', 'http://127.0.0.1:8765/files/maps/hall_a.png', 'hall_a.png', 'http://127.0.0.1:8765/files/maps/hall_a.png', '255,255,255,255', '120,120,120,255', '1', '255,218,0,255', '200,160,0,255', '2', '30,136,229,255', '13,71,161,255', '2', NULL),
('loc-hall-b', 1, 'Hall B', 'First floor', 'B', '1', 'Hall B', 'First floor', 'First floor', 'Hall B', 1, NULL, 'H', 1000, 700, '0,0,1000,700', '1', 'First floor', 'hall_b.pdf', 'hall_b.png', 'http://127.0.0.1:8765/files/maps/hall_b.pdf', 'http://127.0.0.1:8765/files/maps/hall_b.png', 'hall_b.png', 'http://127.0.0.1:8765/files/maps/hall_b.png', '255,255,255,255', '120,120,120,255', '1', '255,218,0,255', '200,160,0,255', '2', '30,136,229,255', '13,71,161,255', '2', NULL),
('loc-room-101', 1, 'Room 101', 'Hall A', '101', '0', 'Room 101', 'Hall A', 'Ground floor', 'Room 101', 0, 'loc-hall-a', 'R', NULL, NULL, NULL, '0', 'Ground floor', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'ann-room-101'),
('loc-room-102', 1, 'Room 102', 'Hall A', '102', '0', 'Room 102', 'Hall A', 'Ground floor', 'Room 102', 0, 'loc-hall-a', 'R', NULL, NULL, NULL, '0', 'Ground floor', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'ann-room-102'),
('loc-auditorium', 1, 'Auditorium', 'Hall B', 'Auditorium', '1', 'Auditorium', 'Hall B', 'First floor', 'Auditorium', 0, 'loc-hall-b', 'A', NULL, NULL, NULL, '1', 'First floor', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'ann-auditorium');

INSERT INTO MAP_ANNOTATION (contentuuid, boothuuid, locationuuid, title, rawx, rawy, rawwidth, rawheight, map_uuid) VALUES
('exh-01', 'exh-01', 'loc-hall-a', 'Acme Robotics', 160, 460, 80, 60, 'loc-hall-a'),
('exh-02', 'exh-02', 'loc-hall-b', 'Bluefin Software', 160, 460, 80, 60, 'loc-hall-b'),
('exh-03', 'exh-03', 'loc-hall-a', 'Cedar Analytics', 460, 460, 80, 60, 'loc-hall-a'),
('exh-04', 'exh-04', 'loc-hall-b', 'Delta Devices', 460, 460, 80, 60, 'loc-hall-b'),
('exh-05', 'exh-05', 'loc-hall-a', 'Evergreen Cloud', 760, 460, 80, 60, 'loc-hall-a'),
('exh-06', 'exh-06', 'loc-hall-b', 'Fjord Design Studio', 760, 460, 80, 60, 'loc-hall-b');

INSERT INTO MODERATOR (sessionuuid, person, category) VALUES
('ses-01', 'per-01', 'speaker'),
('ses-01', 'per-02', 'speaker'),
('ses-01', 'per-03', 'moderator'),
('ses-01', 'per-08', 'organizer'),
('ses-02', 'per-02', 'speaker'),
('ses-02', 'per-03', 'speaker'),
('ses-02', 'per-04', 'moderator'),
('ses-03', 'per-03', 'speaker'),
('ses-03', 'per-04', 'speaker'),
('ses-03', 'per-05', 'moderator'),
('ses-04', 'per-04', 'speaker'),
('ses-04', 'per-05', 'speaker'),
('ses-04', 'per-06', 'moderator'),
('ses-05', 'per-05', 'speaker'),
('ses-05', 'per-06', 'speaker'),
('ses-05', 'per-07', 'moderator'),
('ses-06', 'per-06', 'speaker'),
('ses-06', 'per-07', 'speaker'),
('ses-06', 'per-08', 'moderator'),
('ses-07', 'per-07', 'speaker'),
('ses-07', 'per-08', 'speaker'),
('ses-07', 'per-01', 'moderator'),
('ses-08', 'per-08', 'speaker'),
('ses-08', 'per-01', 'speaker'),
('ses-08', 'per-02', 'moderator'),
('ses-09', 'per-01', 'speaker'),
('ses-09', 'per-02', 'speaker'),
('ses-09', 'per-03', 'moderator'),
('ses-10', 'per-02', 'speaker'),
('ses-10', 'per-03', 'speaker'),
('ses-10', 'per-04', 'moderator'),
('ses-11', 'per-03', 'speaker'),
('ses-11', 'per-04', 'speaker'),
('ses-11', 'per-05', 'moderator'),
('ses-12', 'per-04', 'speaker'),
('ses-12', 'per-05', 'speaker'),
('ses-12', 'per-06', 'moderator'),
('ses-13', 'per-05', 'speaker'),
('ses-13', 'per-06', 'speaker'),
('ses-13', 'per-07', 'moderator');

INSERT INTO MORE_TAB (item_order, event, access, icon_url, uuid, title, icon, type, value, description, phone, email, website) VALUES
(1, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_link.png', 'mor-01', 'Event website', 'link', 'link', 'http://127.0.0.1:8765/files/index.html', NULL, NULL, NULL, NULL),
(2, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_image.png', 'mor-02', 'Venue photo', 'image', 'image', 'http://127.0.0.1:8765/files/images/venue.png', NULL, NULL, NULL, NULL),
(3, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_market.png', 'mor-03', 'Rate this app', 'market', 'market', 'market', NULL, NULL, NULL, NULL),
(4, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_phone.png', 'mor-04', 'Hotline', 'phone', 'phone', '+49 30 5550999', NULL, NULL, NULL, NULL),
(5, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_detail.png', 'mor-05', 'Organiser', 'detail', 'detail', NULL, '<p>The organiser team answers questions about tickets, travel and the venue.</p>', '+49 30 5550100;office', 'team@example.org;info', 'http://127.0.0.1:8765/files/index.html'),
(6, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_news.png', 'mor-06', 'news_feed', 'news', 'news_feed', 'http://127.0.0.1:8765/files/news/feed_devcon30.xml', NULL, NULL, NULL, NULL),
(7, 'devcon30-key', 1, 'http://127.0.0.1:8765/files/images/more_detail.png', 'mor-07', 'Venue guide', 'detail', 'detail', 'http://127.0.0.1:8765/files/documents/doc-06.pdf', '<p>How to find the halls and rooms.</p>', NULL, NULL, NULL);

INSERT INTO NODE (uuid, location_uuid, access, label, node_type, annotation_uuid, x_normalized, y_normalized, x, y) VALUES
('nod-a-entrance', 'loc-hall-a', 1, 'Entrance Hall A', 'entrance', NULL, 0.5, 0.95, 500, 665),
('nod-a-west', 'loc-hall-a', 1, '', 'default', NULL, 0.2, 0.5, 200, 350),
('nod-a-east', 'loc-hall-a', 1, '', 'default', NULL, 0.8, 0.5, 800, 350),
('nod-a-stair', 'loc-hall-a', 1, 'Stairs', 'stair', NULL, 0.5, 0.5, 500, 350),
('nod-b-entrance', 'loc-hall-b', 1, 'Entrance Hall B', 'entrance', NULL, 0.5, 0.95, 500, 665),
('nod-b-west', 'loc-hall-b', 1, '', 'default', NULL, 0.2, 0.5, 200, 350),
('nod-b-east', 'loc-hall-b', 1, '', 'default', NULL, 0.8, 0.5, 800, 350),
('nod-b-stair', 'loc-hall-b', 1, 'Stairs', 'stair', NULL, 0.5, 0.5, 500, 350),
('nod-booth-01', 'loc-hall-a', 1, '', 'default', 'ann-booth-01', 0.2, 0.7, 200, 489),
('nod-booth-02', 'loc-hall-b', 1, '', 'default', 'ann-booth-02', 0.2, 0.7, 200, 489),
('nod-booth-03', 'loc-hall-a', 1, '', 'default', 'ann-booth-03', 0.5, 0.7, 500, 489),
('nod-booth-04', 'loc-hall-b', 1, '', 'default', 'ann-booth-04', 0.5, 0.7, 500, 489),
('nod-booth-05', 'loc-hall-a', 1, '', 'default', 'ann-booth-05', 0.8, 0.7, 800, 489),
('nod-booth-06', 'loc-hall-b', 1, '', 'default', 'ann-booth-06', 0.8, 0.7, 800, 489),
('nod-booth-07', 'loc-hall-b', 1, '', 'default', 'ann-booth-07', 0.85, 0.7, 850, 489),
('nod-room-101', 'loc-hall-a', 1, '', 'default', 'ann-room-101', 0.2, 0.25, 200, 175),
('nod-room-102', 'loc-hall-a', 1, '', 'default', 'ann-room-102', 0.75, 0.25, 750, 175),
('nod-auditorium', 'loc-hall-b', 1, '', 'default', 'ann-auditorium', 0.5, 0.3, 500, 210);

INSERT INTO PERSON (uuid, title, access, position, company, first_name, last_name, full_name, first_letter, description, contact_details, documents, survey_link, rating_link, ismoderator, row_top, row_bottom, my_plan, exhibitor_uuid, exhibitor, timestamp, meg_table_image, meg_table_image_full_url, meg_basic_detail_image, meg_basic_detail_image_full_url) VALUES
('per-01', '', 1, 'Chief Technology Officer', 'Acme Robotics', 'Ada', 'Park', 'Ada Park', 'P', '<p>Ada Park is chief technology officer at Acme Robotics and speaks about apps that work offline.</p>', 'per-01', 'doc-02', 'http://127.0.0.1:8765/files/survey.html', 'http://127.0.0.1:8765/files/rating.html', 1, 'Ada Park', 'Chief Technology Officer, Acme Robotics', 0, 'exh-01', 'Acme Robotics', 1907391600000, 'person_per-01.png', 'http://127.0.0.1:8765/files/images/person_per-01.png', 'person_per-01.png', 'http://127.0.0.1:8765/files/images/person_per-01.png'),
('per-02', '', 1, 'Lead Developer', 'Bluefin Software', 'Ben', 'Ortiz', 'Ben Ortiz', 'O', '<p>Ben Ortiz is lead developer at Bluefin Software and speaks about apps that work offline.</p>', 'per-02', NULL, NULL, NULL, 1, 'Ben Ortiz', 'Lead Developer, Bluefin Software', 0, 'exh-02', 'Bluefin Software', 1907391600000, 'person_per-02.png', 'http://127.0.0.1:8765/files/images/person_per-02.png', 'person_per-02.png', 'http://127.0.0.1:8765/files/images/person_per-02.png'),
('per-03', '', 1, 'Product Manager', 'Cedar Analytics', 'Chloe', 'Nguyen', 'Chloe Nguyen', 'N', '<p>Chloe Nguyen is product manager at Cedar Analytics and speaks about apps that work offline.</p>', 'per-03', NULL, NULL, NULL, 1, 'Chloe Nguyen', 'Product Manager, Cedar Analytics', 0, 'exh-03', 'Cedar Analytics', 1907391600000, 'person_per-03.png', 'http://127.0.0.1:8765/files/images/person_per-03.png', 'person_per-03.png', 'http://127.0.0.1:8765/files/images/person_per-03.png'),
('per-04', 'Dr.', 1, 'Design Director', 'Delta Devices', 'David', 'Schmidt', 'David Schmidt', 'S', '<p>David Schmidt is design director at Delta Devices and speaks about apps that work offline.</p>', 'per-04', NULL, NULL, NULL, 1, 'David Schmidt', 'Design Director, Delta Devices', 0, 'exh-04', 'Delta Devices', 1907391600000, 'person_per-04.png', 'http://127.0.0.1:8765/files/images/person_per-04.png', 'person_per-04.png', 'http://127.0.0.1:8765/files/images/person_per-04.png'),
('per-05', '', 1, 'Cloud Architect', 'Evergreen Cloud', 'Elena', 'Rossi', 'Elena Rossi', 'R', '<p>Elena Rossi is cloud architect at Evergreen Cloud and speaks about apps that work offline.</p>', 'per-05', NULL, NULL, NULL, 1, 'Elena Rossi', 'Cloud Architect, Evergreen Cloud', 0, 'exh-05', 'Evergreen Cloud', 1907391600000, 'person_per-05.png', 'http://127.0.0.1:8765/files/images/person_per-05.png', 'person_per-05.png', 'http://127.0.0.1:8765/files/images/person_per-05.png'),
('per-06', '', 1, 'Security Researcher', 'Fjord Design Studio', 'Farid', 'Haddad', 'Farid Haddad', 'H', '<p>Farid Haddad is security researcher at Fjord Design Studio and speaks about apps that work offline.</p>', 'per-06', NULL, NULL, NULL, 1, 'Farid Haddad', 'Security Researcher, Fjord Design Studio', 0, 'exh-06', 'Fjord Design Studio', 1907391600000, 'person_per-06.png', 'http://127.0.0.1:8765/files/images/person_per-06.png', 'person_per-06.png', 'http://127.0.0.1:8765/files/images/person_per-06.png'),
('per-07', '', 1, 'Mobile Engineer', 'Acme Robotics', 'Grace', 'Kim', 'Grace Kim', 'K', '<p>Grace Kim is mobile engineer at Acme Robotics and speaks about apps that work offline.</p>', 'per-07', NULL, NULL, NULL, 0, 'Grace Kim', 'Mobile Engineer, Acme Robotics', 0, 'exh-01', 'Acme Robotics', 1907391600000, 'person_per-07.png', 'http://127.0.0.1:8765/files/images/person_per-07.png', 'person_per-07.png', 'http://127.0.0.1:8765/files/images/person_per-07.png'),
('per-08', '', 1, 'Community Manager', 'Bluefin Software', 'Hugo', 'Laurent', 'Hugo Laurent', 'L', '<p>Hugo Laurent is community manager at Bluefin Software and speaks about apps that work offline.</p>', 'per-08', NULL, NULL, NULL, 0, 'Hugo Laurent', 'Community Manager, Bluefin Software', 0, 'exh-02', 'Bluefin Software', 1907391600000, 'person_per-08.png', 'http://127.0.0.1:8765/files/images/person_per-08.png', 'person_per-08.png', 'http://127.0.0.1:8765/files/images/person_per-08.png');

INSERT INTO PRODUCT (uuid, title, title_secondary, access, first_letter, detail_image, detail_image_full_url, description, description_secondary, my_plan, location, location_title, recommended, is_new, premium, booth, exhibitor_uuid, exhibitor, event, documents, row_top, row_bottom, sharing_content, productcategories, external_id, timestamp, meg_table_image, meg_table_image_full_url, meg_basic_detail_image, meg_basic_detail_image_full_url) VALUES
('prd-01', 'Warehouse robot R2', 'Model 2030', 1, 'W', 'product_prd-01.png', 'http://127.0.0.1:8765/files/images/product_prd-01.png', '<p>Warehouse robot R2 by Acme Robotics.</p>', '', 0, 'loc-hall-a', 'Hall A', 1, 1, 0, 'exh-01', 'exh-01', 'Acme Robotics', 'devcon30-key', 'doc-04', 'Warehouse robot R2', 'Acme Robotics', 'Warehouse robot R2 at Meldavo Developer Conference 2030', 'cat-01', 'P001', 1907391600000, 'product_prd-01.png', 'http://127.0.0.1:8765/files/images/product_prd-01.png', 'product_prd-01.png', 'http://127.0.0.1:8765/files/images/product_prd-01.png'),
('prd-02', 'Event app toolkit', 'Model 2031', 1, 'E', 'product_prd-02.png', 'http://127.0.0.1:8765/files/images/product_prd-02.png', '<p>Event app toolkit by Bluefin Software.</p>', '', 0, 'loc-hall-b', 'Hall B', 0, 1, 1, 'exh-02', 'exh-02', 'Bluefin Software', 'devcon30-key', NULL, 'Event app toolkit', 'Bluefin Software', 'Event app toolkit at Meldavo Developer Conference 2030', 'cat-02', 'P002', 1907391600000, 'product_prd-02.png', 'http://127.0.0.1:8765/files/images/product_prd-02.png', 'product_prd-02.png', 'http://127.0.0.1:8765/files/images/product_prd-02.png'),
('prd-03', 'Data dashboard', 'Model 2032', 1, 'D', 'product_prd-03.png', 'http://127.0.0.1:8765/files/images/product_prd-03.png', '<p>Data dashboard by Cedar Analytics.</p>', '', 0, 'loc-hall-a', 'Hall A', 0, 0, 0, 'exh-03', 'exh-03', 'Cedar Analytics', 'devcon30-key', NULL, 'Data dashboard', 'Cedar Analytics', 'Data dashboard at Meldavo Developer Conference 2030', 'cat-03', 'P003', 1907391600000, 'product_prd-03.png', 'http://127.0.0.1:8765/files/images/product_prd-03.png', 'product_prd-03.png', 'http://127.0.0.1:8765/files/images/product_prd-03.png'),
('prd-04', 'Pocket scanner', 'Model 2033', 1, 'P', 'product_prd-04.png', 'http://127.0.0.1:8765/files/images/product_prd-04.png', '<p>Pocket scanner by Delta Devices.</p>', '', 0, 'loc-hall-b', 'Hall B', 0, 0, 0, 'exh-04', 'exh-04', 'Delta Devices', 'devcon30-key', NULL, 'Pocket scanner', 'Delta Devices', 'Pocket scanner at Meldavo Developer Conference 2030', 'cat-04', 'P004', 1907391600000, 'product_prd-04.png', 'http://127.0.0.1:8765/files/images/product_prd-04.png', 'product_prd-04.png', 'http://127.0.0.1:8765/files/images/product_prd-04.png'),
('prd-05', 'Cloud hosting plan', 'Model 2034', 1, 'C', 'product_prd-05.png', 'http://127.0.0.1:8765/files/images/product_prd-05.png', '<p>Cloud hosting plan by Evergreen Cloud.</p>', '', 0, 'loc-hall-a', 'Hall A', 0, 0, 0, 'exh-05', 'exh-05', 'Evergreen Cloud', 'devcon30-key', NULL, 'Cloud hosting plan', 'Evergreen Cloud', 'Cloud hosting plan at Meldavo Developer Conference 2030', 'cat-01', 'P005', 1907391600000, 'product_prd-05.png', 'http://127.0.0.1:8765/files/images/product_prd-05.png', 'product_prd-05.png', 'http://127.0.0.1:8765/files/images/product_prd-05.png'),
('prd-06', 'Brand workshop', 'Model 2035', 1, 'B', 'product_prd-06.png', 'http://127.0.0.1:8765/files/images/product_prd-06.png', '<p>Brand workshop by Fjord Design Studio.</p>', '', 0, 'loc-hall-b', 'Hall B', 0, 0, 0, 'exh-06', 'exh-06', 'Fjord Design Studio', 'devcon30-key', NULL, 'Brand workshop', 'Fjord Design Studio', 'Brand workshop at Meldavo Developer Conference 2030', 'cat-02', 'P006', 1907391600000, 'product_prd-06.png', 'http://127.0.0.1:8765/files/images/product_prd-06.png', 'product_prd-06.png', 'http://127.0.0.1:8765/files/images/product_prd-06.png');

INSERT INTO PRODUCT_CATEGORY (uuid, event, title, access, first_letter, booths, products, row_top, row_bottom, exhibitor_uuid, exhibitor, parent_uuid) VALUES
('cat-01', 'devcon30-key', 'Hardware', 1, 'H', 'exh-01 exh-03 exh-05', 'prd-01 prd-05', 'Hardware', '3 exhibitors', 'exh-01', 'Acme Robotics', NULL),
('cat-02', 'devcon30-key', 'Software', 1, 'S', 'exh-02 exh-04 exh-06', 'prd-02 prd-06', 'Software', '3 exhibitors', 'exh-02', 'Bluefin Software', NULL),
('cat-03', 'devcon30-key', 'Services', 1, 'S', 'exh-01 exh-03 exh-05', 'prd-03', 'Services', '3 exhibitors', 'exh-01', 'Acme Robotics', NULL),
('cat-04', 'devcon30-key', 'Mobile apps', 1, 'M', 'exh-02 exh-04 exh-06', 'prd-04', 'Mobile apps', '3 exhibitors', 'exh-02', 'Bluefin Software', 'cat-02');

INSERT INTO SESSION (uuid, title, start_day_epoch, start_day, start_time_epoch, start_time, end_day_epoch, end_day, end_time_epoch, end_time, access, recommended, session_order, rank, description, moderator, people_titles, moderator_titles, location, location_title, type, documents, my_plan, preview_session, track_uuid, track_title, parent, recurring_session, survey_link, rating_link, question_link, streaming_link, voting_link, row_top, row_bottom, sponsored_by, exhibitor_uuid, exhibitor, first_letter, sharing_content, session_type, external_id, timestamp, meg_table_image_full_url, meg_table_image, meg_basic_detail_image_full_url, meg_basic_detail_image) VALUES
('ses-01', 'Opening keynote: apps that keep working', 1907359200000, '2030-06-11', 1907391600000, '09:00', 1907359200000, '2030-06-11', 1907395200000, '10:00', 1, 1, 1, 1, '<p>Opening keynote: apps that keep working. A keynote in the Mobile track.</p>', 'per-03', 'Ada Park, Ben Ortiz', 'Chloe Nguyen', 'loc-auditorium', 'Auditorium', 'Keynote', NULL, 0, 0, 'trk-01', 'Mobile', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Opening keynote: apps that keep working', 'Auditorium', 'exh-01', 'exh-01', 'Acme Robotics', 'O', 'Opening keynote: apps that keep working at Meldavo Developer Conference 2030', 'Keynote', 'S001', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', 'http://127.0.0.1:8765/files/images/session.png', 'session.png'),
('ses-02', 'Offline first with SQLite', 1907359200000, '2030-06-11', 1907395200000, '10:00', 1907359200000, '2030-06-11', 1907397900000, '10:45', 1, 0, 2, 2, '<p>Offline first with SQLite. A talk in the Mobile track.</p>', 'per-04', 'Ben Ortiz, Chloe Nguyen', 'David Schmidt', 'loc-room-101', 'Room 101', 'Talk', 'doc-03', 0, 0, 'trk-01', 'Mobile', NULL, 'rec-sqlite', 'http://127.0.0.1:8765/files/survey.html', 'http://127.0.0.1:8765/files/rating.html', 'http://127.0.0.1:8765/files/questions.html', 'http://127.0.0.1:8765/files/stream.html', 'http://127.0.0.1:8765/files/voting.html', 'Offline first with SQLite', 'Room 101', NULL, NULL, NULL, 'O', 'Offline first with SQLite at Meldavo Developer Conference 2030', 'Talk', 'S002', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-03', 'Scaling event backends', 1907359200000, '2030-06-11', 1907395200000, '10:00', 1907359200000, '2030-06-11', 1907397900000, '10:45', 1, 0, 3, 3, '<p>Scaling event backends. A talk in the Cloud track.</p>', 'per-05', 'Chloe Nguyen, David Schmidt', 'Elena Rossi', 'loc-room-102', 'Room 102', 'Talk', NULL, 0, 0, 'trk-02', 'Cloud', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Scaling event backends', 'Room 102', NULL, NULL, NULL, 'S', 'Scaling event backends at Meldavo Developer Conference 2030', 'Talk', 'S003', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-04', 'Design systems workshop', 1907359200000, '2030-06-11', 1907398800000, '11:00', 1907359200000, '2030-06-11', 1907404200000, '12:30', 1, 1, 4, 4, '<p>Design systems workshop. A workshop in the Design track.</p>', 'per-06', 'David Schmidt, Elena Rossi', 'Farid Haddad', 'loc-room-101', 'Room 101', 'Workshop', NULL, 0, 0, 'trk-03', 'Design', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Design systems workshop', 'Room 101', 'exh-04', 'exh-04', 'Delta Devices', 'D', 'Design systems workshop at Meldavo Developer Conference 2030', 'Workshop', 'S004', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-05', 'Push messages that people read', 1907359200000, '2030-06-11', 1907409600000, '14:00', 1907359200000, '2030-06-11', 1907412300000, '14:45', 1, 0, 5, 5, '<p>Push messages that people read. A talk in the Mobile track.</p>', 'per-07', 'Elena Rossi, Farid Haddad', 'Grace Kim', 'loc-room-102', 'Room 102', 'Talk', NULL, 0, 0, 'trk-01', 'Mobile', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Push messages that people read', 'Room 102', NULL, NULL, NULL, 'P', 'Push messages that people read at Meldavo Developer Conference 2030', 'Talk', 'S005', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-06', 'Indoor maps and routing', 1907359200000, '2030-06-11', 1907413200000, '15:00', 1907359200000, '2030-06-11', 1907416800000, '16:00', 1, 1, 6, 6, '<p>Indoor maps and routing. A talk in the Cloud track.</p>', 'per-08', 'Farid Haddad, Grace Kim', 'Hugo Laurent', 'loc-auditorium', 'Auditorium', 'Talk', NULL, 0, 0, 'trk-02', 'Cloud', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Indoor maps and routing', 'Auditorium', NULL, NULL, NULL, 'I', 'Indoor maps and routing at Meldavo Developer Conference 2030', 'Talk', 'S006', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-07', 'Accessibility in practice', 1907445600000, '2030-06-12', 1907478000000, '09:00', 1907445600000, '2030-06-12', 1907481600000, '10:00', 1, 0, 7, 7, '<p>Accessibility in practice. A talk in the Design track.</p>', 'per-01', 'Grace Kim, Hugo Laurent', 'Ada Park', 'loc-auditorium', 'Auditorium', 'Talk', NULL, 0, 0, 'trk-03', 'Design', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Accessibility in practice', 'Auditorium', 'exh-01', 'exh-01', 'Acme Robotics', 'A', 'Accessibility in practice at Meldavo Developer Conference 2030', 'Talk', 'S007', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-08', 'Offline first with SQLite', 1907445600000, '2030-06-12', 1907481600000, '10:00', 1907445600000, '2030-06-12', 1907484300000, '10:45', 1, 0, 8, 8, '<p>Offline first with SQLite. A talk in the Mobile track.</p>', 'per-02', 'Hugo Laurent, Ada Park', 'Ben Ortiz', 'loc-room-101', 'Room 101', 'Talk', NULL, 0, 0, 'trk-01', 'Mobile', NULL, 'rec-sqlite', NULL, NULL, NULL, NULL, NULL, 'Offline first with SQLite', 'Room 101', NULL, NULL, NULL, 'O', 'Offline first with SQLite at Meldavo Developer Conference 2030', 'Talk', 'S008', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-09', 'Hands-on lab', 1907445600000, '2030-06-12', 1907485200000, '11:00', 1907445600000, '2030-06-12', 1907492400000, '13:00', 1, 0, 9, 9, '<p>Hands-on lab. A workshop in the Cloud track.</p>', 'per-03', 'Ada Park, Ben Ortiz', 'Chloe Nguyen', 'loc-room-102', 'Room 102', 'Workshop', NULL, 0, 0, 'trk-02', 'Cloud', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Hands-on lab', 'Room 102', NULL, NULL, NULL, 'H', 'Hands-on lab at Meldavo Developer Conference 2030', 'Workshop', 'S009', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-10', 'Closing panel', 1907445600000, '2030-06-12', 1907496000000, '14:00', 1907445600000, '2030-06-12', 1907498700000, '14:45', 1, 0, 10, 10, '<p>Closing panel. A panel in the Design track.</p>', 'per-04', 'Ben Ortiz, Chloe Nguyen', 'David Schmidt', 'loc-auditorium', 'Auditorium', 'Panel', NULL, 0, 0, 'trk-03', 'Design', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Closing panel', 'Auditorium', 'exh-04', 'exh-04', 'Delta Devices', 'C', 'Closing panel at Meldavo Developer Conference 2030', 'Panel', 'S010', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-11', 'Lab part 1: setting up', 1907445600000, '2030-06-12', 1907485200000, '11:00', 1907445600000, '2030-06-12', 1907488800000, '12:00', 1, 0, 11, 11, '<p>Lab part 1: setting up. A workshop in the Cloud track.</p>', 'per-05', 'Chloe Nguyen, David Schmidt', 'Elena Rossi', 'loc-room-102', 'Room 102', 'Workshop', NULL, 0, 0, 'trk-02', 'Cloud', 'ses-09', NULL, NULL, NULL, NULL, NULL, NULL, 'Lab part 1: setting up', 'Room 102', NULL, NULL, NULL, 'L', 'Lab part 1: setting up at Meldavo Developer Conference 2030', 'Workshop', 'S011', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-12', 'Lab part 2: shipping', 1907445600000, '2030-06-12', 1907488800000, '12:00', 1907445600000, '2030-06-12', 1907492400000, '13:00', 1, 0, 12, 12, '<p>Lab part 2: shipping. A workshop in the Cloud track.</p>', 'per-06', 'David Schmidt, Elena Rossi', 'Farid Haddad', 'loc-room-102', 'Room 102', 'Workshop', NULL, 0, 0, 'trk-02', 'Cloud', 'ses-09', NULL, NULL, NULL, NULL, NULL, NULL, 'Lab part 2: shipping', 'Room 102', NULL, NULL, NULL, 'L', 'Lab part 2: shipping at Meldavo Developer Conference 2030', 'Workshop', 'S012', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL),
('ses-13', 'Preview: next year''s programme', 1907359200000, '2030-06-11', 1907420400000, '17:00', 1907359200000, '2030-06-11', 1907422200000, '17:30', 1, 0, 13, 13, '<p>Preview: next year''s programme. A preview in the Design track.</p>', 'per-07', 'Elena Rossi, Farid Haddad', 'Grace Kim', 'loc-auditorium', 'Auditorium', 'Preview', NULL, 0, 1, 'trk-03', 'Design', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 'Preview: next year''s programme', 'Auditorium', 'exh-01', 'exh-01', 'Acme Robotics', 'P', 'Preview: next year''s programme at Meldavo Developer Conference 2030', 'Preview', 'S013', 1907391600000, 'http://127.0.0.1:8765/files/images/session.png', 'session.png', NULL, NULL);

INSERT INTO SHORTEST_PATH (uuid, source, destination, weight, edges, access) VALUES
('sp-a-entrance-b-entrance', 'nod-a-entrance', 'nod-b-entrance', 653, 'edg-01 edg-07 edg-04', 1),
('sp-a-entrance-booth-01', 'nod-a-entrance', 'nod-booth-01', 753, 'edg-01 edg-02 edg-08', 1),
('sp-a-entrance-booth-02', 'nod-a-entrance', 'nod-booth-02', 778, 'edg-01 edg-07 edg-05 edg-09', 1),
('sp-a-entrance-booth-03', 'nod-a-entrance', 'nod-booth-03', 945, 'edg-01 edg-03 edg-10', 1),
('sp-a-entrance-booth-04', 'nod-a-entrance', 'nod-booth-04', 970, 'edg-01 edg-07 edg-06 edg-11', 1),
('sp-a-entrance-booth-05', 'nod-a-entrance', 'nod-booth-05', 753, 'edg-01 edg-03 edg-12', 1),
('sp-a-entrance-booth-06', 'nod-a-entrance', 'nod-booth-06', 778, 'edg-01 edg-07 edg-06 edg-13', 1),
('sp-a-entrance-booth-07', 'nod-a-entrance', 'nod-booth-07', 787, 'edg-01 edg-07 edg-06 edg-14', 1),
('sp-a-entrance-room-101', 'nod-a-entrance', 'nod-room-101', 789, 'edg-01 edg-02 edg-15', 1),
('sp-a-entrance-room-102', 'nod-a-entrance', 'nod-room-102', 796, 'edg-01 edg-03 edg-16', 1),
('sp-a-entrance-auditorium', 'nod-a-entrance', 'nod-auditorium', 970, 'edg-01 edg-07 edg-06 edg-17', 1),
('sp-b-entrance-a-entrance', 'nod-b-entrance', 'nod-a-entrance', 653, 'edg-04 edg-07 edg-01', 1),
('sp-b-entrance-booth-01', 'nod-b-entrance', 'nod-booth-01', 778, 'edg-04 edg-07 edg-02 edg-08', 1),
('sp-b-entrance-booth-02', 'nod-b-entrance', 'nod-booth-02', 753, 'edg-04 edg-05 edg-09', 1),
('sp-b-entrance-booth-03', 'nod-b-entrance', 'nod-booth-03', 970, 'edg-04 edg-07 edg-03 edg-10', 1),
('sp-b-entrance-booth-04', 'nod-b-entrance', 'nod-booth-04', 945, 'edg-04 edg-06 edg-11', 1),
('sp-b-entrance-booth-05', 'nod-b-entrance', 'nod-booth-05', 778, 'edg-04 edg-07 edg-03 edg-12', 1),
('sp-b-entrance-booth-06', 'nod-b-entrance', 'nod-booth-06', 753, 'edg-04 edg-06 edg-13', 1),
('sp-b-entrance-booth-07', 'nod-b-entrance', 'nod-booth-07', 762, 'edg-04 edg-06 edg-14', 1),
('sp-b-entrance-room-101', 'nod-b-entrance', 'nod-room-101', 814, 'edg-04 edg-07 edg-02 edg-15', 1),
('sp-b-entrance-room-102', 'nod-b-entrance', 'nod-room-102', 821, 'edg-04 edg-07 edg-03 edg-16', 1),
('sp-b-entrance-auditorium', 'nod-b-entrance', 'nod-auditorium', 945, 'edg-04 edg-06 edg-17', 1),
('sp-booth-01-a-entrance', 'nod-booth-01', 'nod-a-entrance', 753, 'edg-08 edg-02 edg-01', 1),
('sp-booth-01-b-entrance', 'nod-booth-01', 'nod-b-entrance', 778, 'edg-08 edg-02 edg-07 edg-04', 1),
('sp-booth-01-booth-02', 'nod-booth-01', 'nod-booth-02', 903, 'edg-08 edg-02 edg-07 edg-05 edg-09', 1),
('sp-booth-01-booth-03', 'nod-booth-01', 'nod-booth-03', 1070, 'edg-08 edg-02 edg-03 edg-10', 1),
('sp-booth-01-booth-04', 'nod-booth-01', 'nod-booth-04', 1095, 'edg-08 edg-02 edg-07 edg-06 edg-11', 1),
('sp-booth-01-booth-05', 'nod-booth-01', 'nod-booth-05', 878, 'edg-08 edg-02 edg-03 edg-12', 1),
('sp-booth-01-booth-06', 'nod-booth-01', 'nod-booth-06', 903, 'edg-08 edg-02 edg-07 edg-06 edg-13', 1),
('sp-booth-01-booth-07', 'nod-booth-01', 'nod-booth-07', 912, 'edg-08 edg-02 edg-07 edg-06 edg-14', 1),
('sp-booth-01-room-101', 'nod-booth-01', 'nod-room-101', 314, 'edg-08 edg-15', 1),
('sp-booth-01-room-102', 'nod-booth-01', 'nod-room-102', 921, 'edg-08 edg-02 edg-03 edg-16', 1),
('sp-booth-01-auditorium', 'nod-booth-01', 'nod-auditorium', 1095, 'edg-08 edg-02 edg-07 edg-06 edg-17', 1),
('sp-booth-02-a-entrance', 'nod-booth-02', 'nod-a-entrance', 778, 'edg-09 edg-05 edg-07 edg-01', 1),
('sp-booth-02-b-entrance', 'nod-booth-02', 'nod-b-entrance', 753, 'edg-09 edg-05 edg-04', 1),
('sp-booth-02-booth-01', 'nod-booth-02', 'nod-booth-01', 903, 'edg-09 edg-05 edg-07 edg-02 edg-08', 1),
('sp-booth-02-booth-03', 'nod-booth-02', 'nod-booth-03', 1095, 'edg-09 edg-05 edg-07 edg-03 edg-10', 1),
('sp-booth-02-booth-04', 'nod-booth-02', 'nod-booth-04', 1070, 'edg-09 edg-05 edg-06 edg-11', 1),
('sp-booth-02-booth-05', 'nod-booth-02', 'nod-booth-05', 903, 'edg-09 edg-05 edg-07 edg-03 edg-12', 1),
('sp-booth-02-booth-06', 'nod-booth-02', 'nod-booth-06', 878, 'edg-09 edg-05 edg-06 edg-13', 1),
('sp-booth-02-booth-07', 'nod-booth-02', 'nod-booth-07', 887, 'edg-09 edg-05 edg-06 edg-14', 1),
('sp-booth-02-room-101', 'nod-booth-02', 'nod-room-101', 939, 'edg-09 edg-05 edg-07 edg-02 edg-15', 1),
('sp-booth-02-room-102', 'nod-booth-02', 'nod-room-102', 946, 'edg-09 edg-05 edg-07 edg-03 edg-16', 1),
('sp-booth-02-auditorium', 'nod-booth-02', 'nod-auditorium', 1070, 'edg-09 edg-05 edg-06 edg-17', 1),
('sp-booth-03-a-entrance', 'nod-booth-03', 'nod-a-entrance', 945, 'edg-10 edg-03 edg-01', 1),
('sp-booth-03-b-entrance', 'nod-booth-03', 'nod-b-entrance', 970, 'edg-10 edg-03 edg-07 edg-04', 1),
('sp-booth-03-booth-01', 'nod-booth-03', 'nod-booth-01', 1070, 'edg-10 edg-03 edg-02 edg-08', 1),
('sp-booth-03-booth-02', 'nod-booth-03', 'nod-booth-02', 1095, 'edg-10 edg-03 edg-07 edg-05 edg-09', 1),
('sp-booth-03-booth-04', 'nod-booth-03', 'nod-booth-04', 1287, 'edg-10 edg-03 edg-07 edg-06 edg-11', 1),
('sp-booth-03-booth-05', 'nod-booth-03', 'nod-booth-05', 470, 'edg-10 edg-12', 1),
('sp-booth-03-booth-06', 'nod-booth-03', 'nod-booth-06', 1095, 'edg-10 edg-03 edg-07 edg-06 edg-13', 1),
('sp-booth-03-booth-07', 'nod-booth-03', 'nod-booth-07', 1104, 'edg-10 edg-03 edg-07 edg-06 edg-14', 1),
('sp-booth-03-room-101', 'nod-booth-03', 'nod-room-101', 1106, 'edg-10 edg-03 edg-02 edg-15', 1),
('sp-booth-03-room-102', 'nod-booth-03', 'nod-room-102', 513, 'edg-10 edg-16', 1),
('sp-booth-03-auditorium', 'nod-booth-03', 'nod-auditorium', 1287, 'edg-10 edg-03 edg-07 edg-06 edg-17', 1),
('sp-booth-04-a-entrance', 'nod-booth-04', 'nod-a-entrance', 970, 'edg-11 edg-06 edg-07 edg-01', 1),
('sp-booth-04-b-entrance', 'nod-booth-04', 'nod-b-entrance', 945, 'edg-11 edg-06 edg-04', 1),
('sp-booth-04-booth-01', 'nod-booth-04', 'nod-booth-01', 1095, 'edg-11 edg-06 edg-07 edg-02 edg-08', 1),
('sp-booth-04-booth-02', 'nod-booth-04', 'nod-booth-02', 1070, 'edg-11 edg-06 edg-05 edg-09', 1),
('sp-booth-04-booth-03', 'nod-booth-04', 'nod-booth-03', 1287, 'edg-11 edg-06 edg-07 edg-03 edg-10', 1),
('sp-booth-04-booth-05', 'nod-booth-04', 'nod-booth-05', 1095, 'edg-11 edg-06 edg-07 edg-03 edg-12', 1),
('sp-booth-04-booth-06', 'nod-booth-04', 'nod-booth-06', 470, 'edg-11 edg-13', 1),
('sp-booth-04-booth-07', 'nod-booth-04', 'nod-booth-07', 479, 'edg-11 edg-14', 1),
('sp-booth-04-room-101', 'nod-booth-04', 'nod-room-101', 1131, 'edg-11 edg-06 edg-07 edg-02 edg-15', 1),
('sp-booth-04-room-102', 'nod-booth-04', 'nod-room-102', 1138, 'edg-11 edg-06 edg-07 edg-03 edg-16', 1),
('sp-booth-04-auditorium', 'nod-booth-04', 'nod-auditorium', 662, 'edg-11 edg-17', 1),
('sp-booth-05-a-entrance', 'nod-booth-05', 'nod-a-entrance', 753, 'edg-12 edg-03 edg-01', 1),
('sp-booth-05-b-entrance', 'nod-booth-05', 'nod-b-entrance', 778, 'edg-12 edg-03 edg-07 edg-04', 1),
('sp-booth-05-booth-01', 'nod-booth-05', 'nod-booth-01', 878, 'edg-12 edg-03 edg-02 edg-08', 1),
('sp-booth-05-booth-02', 'nod-booth-05', 'nod-booth-02', 903, 'edg-12 edg-03 edg-07 edg-05 edg-09', 1),
('sp-booth-05-booth-03', 'nod-booth-05', 'nod-booth-03', 470, 'edg-12 edg-10', 1),
('sp-booth-05-booth-04', 'nod-booth-05', 'nod-booth-04', 1095, 'edg-12 edg-03 edg-07 edg-06 edg-11', 1),
('sp-booth-05-booth-06', 'nod-booth-05', 'nod-booth-06', 903, 'edg-12 edg-03 edg-07 edg-06 edg-13', 1),
('sp-booth-05-booth-07', 'nod-booth-05', 'nod-booth-07', 912, 'edg-12 edg-03 edg-07 edg-06 edg-14', 1),
('sp-booth-05-room-101', 'nod-booth-05', 'nod-room-101', 914, 'edg-12 edg-03 edg-02 edg-15', 1),
('sp-booth-05-room-102', 'nod-booth-05', 'nod-room-102', 321, 'edg-12 edg-16', 1),
('sp-booth-05-auditorium', 'nod-booth-05', 'nod-auditorium', 1095, 'edg-12 edg-03 edg-07 edg-06 edg-17', 1),
('sp-booth-06-a-entrance', 'nod-booth-06', 'nod-a-entrance', 778, 'edg-13 edg-06 edg-07 edg-01', 1),
('sp-booth-06-b-entrance', 'nod-booth-06', 'nod-b-entrance', 753, 'edg-13 edg-06 edg-04', 1),
('sp-booth-06-booth-01', 'nod-booth-06', 'nod-booth-01', 903, 'edg-13 edg-06 edg-07 edg-02 edg-08', 1),
('sp-booth-06-booth-02', 'nod-booth-06', 'nod-booth-02', 878, 'edg-13 edg-06 edg-05 edg-09', 1),
('sp-booth-06-booth-03', 'nod-booth-06', 'nod-booth-03', 1095, 'edg-13 edg-06 edg-07 edg-03 edg-10', 1),
('sp-booth-06-booth-04', 'nod-booth-06', 'nod-booth-04', 470, 'edg-13 edg-11', 1),
('sp-booth-06-booth-05', 'nod-booth-06', 'nod-booth-05', 903, 'edg-13 edg-06 edg-07 edg-03 edg-12', 1),
('sp-booth-06-booth-07', 'nod-booth-06', 'nod-booth-07', 287, 'edg-13 edg-14', 1),
('sp-booth-06-room-101', 'nod-booth-06', 'nod-room-101', 939, 'edg-13 edg-06 edg-07 edg-02 edg-15', 1),
('sp-booth-06-room-102', 'nod-booth-06', 'nod-room-102', 946, 'edg-13 edg-06 edg-07 edg-03 edg-16', 1),
('sp-booth-06-auditorium', 'nod-booth-06', 'nod-auditorium', 470, 'edg-13 edg-17', 1),
('sp-booth-07-a-entrance', 'nod-booth-07', 'nod-a-entrance', 787, 'edg-14 edg-06 edg-07 edg-01', 1),
('sp-booth-07-b-entrance', 'nod-booth-07', 'nod-b-entrance', 762, 'edg-14 edg-06 edg-04', 1),
('sp-booth-07-booth-01', 'nod-booth-07', 'nod-booth-01', 912, 'edg-14 edg-06 edg-07 edg-02 edg-08', 1),
('sp-booth-07-booth-02', 'nod-booth-07', 'nod-booth-02', 887, 'edg-14 edg-06 edg-05 edg-09', 1),
('sp-booth-07-booth-03', 'nod-booth-07', 'nod-booth-03', 1104, 'edg-14 edg-06 edg-07 edg-03 edg-10', 1),
('sp-booth-07-booth-04', 'nod-booth-07', 'nod-booth-04', 479, 'edg-14 edg-11', 1),
('sp-booth-07-booth-05', 'nod-booth-07', 'nod-booth-05', 912, 'edg-14 edg-06 edg-07 edg-03 edg-12', 1),
('sp-booth-07-booth-06', 'nod-booth-07', 'nod-booth-06', 287, 'edg-14 edg-13', 1),
('sp-booth-07-room-101', 'nod-booth-07', 'nod-room-101', 948, 'edg-14 edg-06 edg-07 edg-02 edg-15', 1),
('sp-booth-07-room-102', 'nod-booth-07', 'nod-room-102', 955, 'edg-14 edg-06 edg-07 edg-03 edg-16', 1),
('sp-booth-07-auditorium', 'nod-booth-07', 'nod-auditorium', 479, 'edg-14 edg-17', 1),
('sp-room-101-a-entrance', 'nod-room-101', 'nod-a-entrance', 789, 'edg-15 edg-02 edg-01', 1),
('sp-room-101-b-entrance', 'nod-room-101', 'nod-b-entrance', 814, 'edg-15 edg-02 edg-07 edg-04', 1),
('sp-room-101-booth-01', 'nod-room-101', 'nod-booth-01', 314, 'edg-15 edg-08', 1),
('sp-room-101-booth-02', 'nod-room-101', 'nod-booth-02', 939, 'edg-15 edg-02 edg-07 edg-05 edg-09', 1),
('sp-room-101-booth-03', 'nod-room-101', 'nod-booth-03', 1106, 'edg-15 edg-02 edg-03 edg-10', 1),
('sp-room-101-booth-04', 'nod-room-101', 'nod-booth-04', 1131, 'edg-15 edg-02 edg-07 edg-06 edg-11', 1),
('sp-room-101-booth-05', 'nod-room-101', 'nod-booth-05', 914, 'edg-15 edg-02 edg-03 edg-12', 1),
('sp-room-101-booth-06', 'nod-room-101', 'nod-booth-06', 939, 'edg-15 edg-02 edg-07 edg-06 edg-13', 1),
('sp-room-101-booth-07', 'nod-room-101', 'nod-booth-07', 948, 'edg-15 edg-02 edg-07 edg-06 edg-14', 1),
('sp-room-101-room-102', 'nod-room-101', 'nod-room-102', 957, 'edg-15 edg-02 edg-03 edg-16', 1),
('sp-room-101-auditorium', 'nod-room-101', 'nod-auditorium', 1131, 'edg-15 edg-02 edg-07 edg-06 edg-17', 1),
('sp-room-102-a-entrance', 'nod-room-102', 'nod-a-entrance', 796, 'edg-16 edg-03 edg-01', 1),
('sp-room-102-b-entrance', 'nod-room-102', 'nod-b-entrance', 821, 'edg-16 edg-03 edg-07 edg-04', 1),
('sp-room-102-booth-01', 'nod-room-102', 'nod-booth-01', 921, 'edg-16 edg-03 edg-02 edg-08', 1),
('sp-room-102-booth-02', 'nod-room-102', 'nod-booth-02', 946, 'edg-16 edg-03 edg-07 edg-05 edg-09', 1),
('sp-room-102-booth-03', 'nod-room-102', 'nod-booth-03', 513, 'edg-16 edg-10', 1),
('sp-room-102-booth-04', 'nod-room-102', 'nod-booth-04', 1138, 'edg-16 edg-03 edg-07 edg-06 edg-11', 1),
('sp-room-102-booth-05', 'nod-room-102', 'nod-booth-05', 321, 'edg-16 edg-12', 1),
('sp-room-102-booth-06', 'nod-room-102', 'nod-booth-06', 946, 'edg-16 edg-03 edg-07 edg-06 edg-13', 1),
('sp-room-102-booth-07', 'nod-room-102', 'nod-booth-07', 955, 'edg-16 edg-03 edg-07 edg-06 edg-14', 1),
('sp-room-102-room-101', 'nod-room-102', 'nod-room-101', 957, 'edg-16 edg-03 edg-02 edg-15', 1),
('sp-room-102-auditorium', 'nod-room-102', 'nod-auditorium', 1138, 'edg-16 edg-03 edg-07 edg-06 edg-17', 1),
('sp-auditorium-a-entrance', 'nod-auditorium', 'nod-a-entrance', 970, 'edg-17 edg-06 edg-07 edg-01', 1),
('sp-auditorium-b-entrance', 'nod-auditorium', 'nod-b-entrance', 945, 'edg-17 edg-06 edg-04', 1),
('sp-auditorium-booth-01', 'nod-auditorium', 'nod-booth-01', 1095, 'edg-17 edg-06 edg-07 edg-02 edg-08', 1),
('sp-auditorium-booth-02', 'nod-auditorium', 'nod-booth-02', 1070, 'edg-17 edg-06 edg-05 edg-09', 1),
('sp-auditorium-booth-03', 'nod-auditorium', 'nod-booth-03', 1287, 'edg-17 edg-06 edg-07 edg-03 edg-10', 1),
('sp-auditorium-booth-04', 'nod-auditorium', 'nod-booth-04', 662, 'edg-17 edg-11', 1),
('sp-auditorium-booth-05', 'nod-auditorium', 'nod-booth-05', 1095, 'edg-17 edg-06 edg-07 edg-03 edg-12', 1),
('sp-auditorium-booth-06', 'nod-auditorium', 'nod-booth-06', 470, 'edg-17 edg-13', 1),
('sp-auditorium-booth-07', 'nod-auditorium', 'nod-booth-07', 479, 'edg-17 edg-14', 1),
('sp-auditorium-room-101', 'nod-auditorium', 'nod-room-101', 1131, 'edg-17 edg-06 edg-07 edg-02 edg-15', 1),
('sp-auditorium-room-102', 'nod-auditorium', 'nod-room-102', 1138, 'edg-17 edg-06 edg-07 edg-03 edg-16', 1);

INSERT INTO SOCIAL_MEDIA (uuid, title, image, image_full_url, link, event, itemorder) VALUES
('soc-01', 'Mastodon', 'social.png', 'http://127.0.0.1:8765/files/images/social.png', 'http://127.0.0.1:8765/files/social.html', 'devcon30-key', 1);

INSERT INTO TRACK (uuid, title, short_title, color, track_order, event) VALUES
('trk-01', 'Mobile', 'MOB', -1754827, 1, 'devcon30-key'),
('trk-02', 'Cloud', 'CLD', -14776091, 2, 'devcon30-key'),
('trk-03', 'Design', 'DES', -12345273, 3, 'devcon30-key');

INSERT INTO VERSION (version) VALUES
('1');

COMMIT;
