create table tmp_title (row_id int identity(1, 1) primary key, id int not null, title nvarchar(max) not null);
create table tmp_abstract (row_id int identity(1, 1) primary key, id int not null, abstract nvarchar(max) not null);
create table np_title (id int not null, np nvarchar(max) not null);
create table np_abstract (id int not null, np nvarchar(max) not null);
